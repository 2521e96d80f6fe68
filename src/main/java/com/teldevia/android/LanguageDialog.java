/*
 * Radio-button dialog for choosing the app language, stored as an index in the language preference
 * file. The index maps to a locale: 0 vi-VN, 1 fil-PH, 2 id-ID, 3 th-TH, 4 zh-TW, 5 en-US. The
 * buttons come from R.array.languages, whose positions must follow the same order. initView checks
 * the saved or locale-derived index, and picking a button applies it through setLanguage, then
 * calls the onLanguageSelected hook.
 */
package com.teldevia.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.teldevia.base.BaseDialog;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

public class LanguageDialog extends BaseDialog {
    public LanguageDialog(@NotNull Context context) {
        super(context, true);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }


    /**
     * Deletes every saved value, so getLanguage falls back to the device locale.
     */
    public static void clear(Context context){
        context.getSharedPreferences("language",0).edit().clear().commit();
    }
    private RadioButton addLanguageButton(String name, RadioGroup radioGroup, boolean checked) {
        RadioButton rb = new RadioButton(getContext());
        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, getContext().getResources().getDimensionPixelOffset(R.dimen.m12));
        rb.setLayoutParams(lp);
        rb.setText(name);
        // The button is checked before the listener is attached, so the initial selection does not
        // re-apply the language.
        if (checked) {
            rb.setChecked(true);
        }
        radioGroup.addView(rb);
        rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The radio group also fires with false for the button being unchecked; only the
                // newly checked one acts.
                if (!b) {
                    return;
                }
                String name = compoundButton.getText().toString();
                String[] languages = getContext().getResources().getStringArray(R.array.languages);
                // The button text is matched back to its array position; if two entries share a
                // name, each match runs and the last index is the one stored.
                for (int i = 0; i < languages.length; i++) {
                    if (name.equals(languages[i])) {
                        setLanguage(getContext(), i);
                        onLanguageSelected();
                    }
                }
            }
        });
        return rb;
    }

    public static int getLanguage(Context context) {
        SharedPreferences sp = context.getSharedPreferences("language", 0);
        int lang = sp.getInt("language", -1);
        // -1 means nothing is stored. The default locale tag must match exactly, so th-TH gives 3
        // while zh-Hant-TW or en-GB fall to 5. Both Chinese tags map to 4, which setLanguage
        // applies as zh-TW.
        if (lang == -1) {
            String languageTag = Locale.getDefault().toLanguageTag();
            switch (languageTag) {
                case "vi-VN": {
                    lang = 0;
                    break;
                }
                case "th-TH": {
                    lang = 3;
                    break;
                }
                case "zh-TW":
                case "zh-Hans-CN": {
                    lang = 4;//中文
                    break;
                }
                case "id-ID": {
                    lang = 2;//印尼
                    break;
                }
                case "fil-PH": {
                    lang = 1;//菲律賓
                    break;
                }

                default:
                    lang = 5;
            }
        }
        return lang;
    }

    public static void setLanguage(Context context, int type) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // An unknown index leaves the locale as it is, yet the configuration is still pushed and
        // the index still saved.
        switch (type) {
            case 1:
                configuration.setLocale(Locale.forLanguageTag("fil-PH"));
                // 菲律賓
                break;
            case 2:
                //印尼
                configuration.setLocale(Locale.forLanguageTag("id-ID"));
                break;
            case 3:
                //泰文
                configuration.setLocale(Locale.forLanguageTag("th-TH"));
                break;
            case 4:
                configuration.setLocale(Locale.forLanguageTag("zh-TW"));
                //中文
                break;
            case 5:
                configuration.setLocale(Locale.forLanguageTag("en-US"));
                //英文
                break;
            case 0:
                configuration.setLocale(Locale.forLanguageTag("vi-VN"));
                break;
            default:
                break;
        }
        resources.updateConfiguration(configuration, dm);
        // commit writes synchronously, so getLanguage sees the new index at once.
        context.getSharedPreferences("language", 0).edit().putInt("language", type).commit();
    }

    /**
     * Empty hook for subclasses, called after each new selection.
     */
    protected void onLanguageSelected() {

    }

    @Override
    protected void initView() {
        RadioGroup rg = findViewById(R.id.radioGroup);
        String[] languages = getContext().getResources().getStringArray(R.array.languages);
        int currentLg = getLanguage(getContext());
        for (int i = 0; i < languages.length; i++) {
            addLanguageButton(languages[i], rg, i == currentLg);
        }
        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.dialog_language;
    }
}
