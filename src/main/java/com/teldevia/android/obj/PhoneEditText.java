/*
 * Phone-number field that, as a TextWatcher on itself, rewrites each edit: blank input is cleared,
 * input starting with a letter is left alone, every character other than digits and spaces is
 * stripped, and digits are grouped as 4-3-rest with spaces.
 */
package com.teldevia.android.obj;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class PhoneEditText extends EditText implements TextWatcher {
    public PhoneEditText(Context context) {
        super(context);
        setupEditor();
    }

    public PhoneEditText(Context context, int inputType) {
        super(context);
        setInputType(inputType);
        setupEditor();
    }

    public PhoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupEditor();
    }

    public PhoneEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupEditor();
    }

    private void setupEditor() {
        // Twelve characters fits ten digits in the 4-3-3 grouping plus its two spaces, e.g. 0912
        // 345 678.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        setSingleLine();
        addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        String t = editable.toString();
        if (TextUtils.isEmpty(t) || TextUtils.isEmpty(t.trim())) {
            if (t.length() > 0) {
                editable.replace(0, editable.length(), "");
            }
            return;
        }
        String first = t.substring(0, 1).toLowerCase();
        if (first.matches("[a-z]")) {
            return;//英文開頭
        }
        String valid = "";   //有過濾過的字串
        for (int i = 0; i < t.length(); i++) {
            String ss = String.valueOf(t.charAt(i));
            if (ss.matches("[0-9]") || ss.equals(" ")) {
                valid += ss;

            }

        }
        // Replacing the Editable calls this watcher again, so the stripped text is then formatted
        // by the next pass.
        if (valid.length() != t.length()) {
            try {
                editable.replace(0, editable.length(), valid);
            }catch (Exception e){}
            return;
        }

        // The length check counts spaces: 0912 with a trailing space (five characters) is
        // formatted back to 0912, and 09123 becomes 0912 3. Below five characters spaces are only
        // removed.
        if(t.length()>=5){
            String s = formatPhone(t);
            if(!s.equals(t)){
                try {
                    editable.replace(0, editable.length(), s);
                    this.setSelection(s.length());
                }catch (Exception e){}

            }
        }else {
            if(t.contains(" ")){
                String s = t.replaceAll(" ","");
                editable.replace(0, editable.length(), s);

                this.setSelection(s.length());
            }
        }
    }

    /**
     * Strips spaces, splits at 4 and 7, prefixes a space to the later sections and trims, so empty
     * trailing sections leave no space.
     */
    String formatPhone(String d){
        d = d.replaceAll(" ","");
        String [] sections = {substringSafe(d,0,4),substringSafe(d,4,7),substringSafe(d,7,d.length())};
        sections[1] = prefixSpace(sections[1]);
        sections[2] = prefixSpace(sections[2]);
        String s = sections[0]+sections[1]+sections[2];
        return  s.trim();
    }

    String prefixSpace(String s){
        if(s == null){
            return  "";
        }
        s = s.replaceAll(" ","");
        return  " "+s;
    }
    /**
     * Clamps end to the string length and returns empty when start is at or past the end, so short
     * input never throws.
     */
    String substringSafe(String s,int start, int end){
        if(s.length()<= start)return  "";
        if(s.length()<end){
            return  s.substring(start,s.length());
        }
        return s.substring(start,end);
    }
}
