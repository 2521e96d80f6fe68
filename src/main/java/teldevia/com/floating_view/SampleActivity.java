/*
 * Sample host activity for FloatMan. On every resume it turns floating off, and the disable
 * callback puts the shared video view back into container at full screen width and 16:9. When
 * floating starts it backs out of the activity, and after the overlay-permission request returns
 * it starts floating with floatArgs[0]. container and floatArgs are read here but assigned
 * elsewhere.
 */
package teldevia.com.floating_view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.teldevia.base.MLogKt;
import com.sky.twgpub.tools.ScreenTools;

public class SampleActivity extends Activity implements View.OnClickListener{

    private final String tag = getClass().getSimpleName();
    protected  String[] floatArgs;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case FloatMan.REQUEST_PERMISSION_OVERLAY:
                // Runs for any result code of the permission request; floatArgs must already hold
                // at least one element.
                floatMan.startFloat(floatArgs[0]);
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        floatMan = FloatMan.init(this);

        floatMan.setDisableFloatListener(new FloatMan.DisableFloatListener() {
            @Override
            public void onDisableFloat() {

                MLogKt.logw(tag,"onDisableFloat");

                try {
                    // A missing container or video layout raises a NullPointerException, which is
                    // logged by the first catch below instead of crashing.
                    final FloatVideoInterface videoLayout = FloatMan.getVideoLayout();
                    container.addView(videoLayout.getView());

                    // Deferred with post so the view's layout params exist once it has been added
                    // to the container.
                    videoLayout.getView().post(new Runnable() {
                        @Override
                        public void run() {
                            ViewGroup.LayoutParams p = videoLayout.getView().getLayoutParams();
                            int shortSide = ScreenTools.getScreenWidth(getApplicationContext());

                            p.width = shortSide;
                            // Uses the current screen width; for 1080 the height is round(607.5) =
                            // 608.
                            p.height = Math.round(shortSide / 16f * 9);
                            videoLayout.getView().setLayoutParams(p);

                        }
                    });

                } catch (NullPointerException ne){
                    MLogKt.loge(tag,"error: (NullPointerException) " + ne.getMessage());
                } catch (final Exception ex){
                    MLogKt.loge(tag,"error: (Exception) " + ex.getMessage());
                }
            }
        });

        floatMan.setOnFloatingListener(new FloatMan.OnFloatingListener() {
            @Override
            public void onFloating() {
                // Leaves the activity once the video is floating.
                onBackPressed();
            }
        });

    }

    protected FloatMan floatMan;

    protected RelativeLayout container;

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every resume turns floating off, which brings the video back through the disable
        // callback.
        floatMan.disableFloat(tag + " onResume");
    }

    @Override
    public void onClick(View view) {

    }
}
