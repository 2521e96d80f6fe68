/*
 * Base RelativeLayout for a video slot. It stores the slot index, edits its own RelativeLayout
 * params to place itself against sibling views, and builds overlays in code: a focus frame, a
 * background, a fullscreen button, a status dot, a no-video icon, a playing card and a blinking
 * record icon. Overlays are found again by fixed view ids, so the show methods look for an
 * existing visible view before adding one and the hide methods remove that view. The layout
 * helpers cast getLayoutParams, so the view must already sit in a RelativeLayout.
 */
package com.drateza.mucore;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drateza.mucore.video.Dot;
import com.drateza.mucore.video.VideoContainer;
import com.drateza.mucore.video2.Video360Container2;
import com.drateza.mucore.video2.VideoContainer2;

public class baseContainer extends RelativeLayout {
    /**
     * Slot number; the two main indexes from Cons suppress the no-video icon.
     */
    int index;
    /**
     * Stays null until addFocusView runs, and focusSub ignores calls until then.
     */
    protected View focusView;
    protected View backgroundView;
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
    public baseContainer(Context context) {
        super(context);
    }
    public baseContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public baseContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Edits the current params in place, so the margins take effect on the parent's next layout
     * pass.
     */
    public void setMargin(int l, int t, int r, int b){
        RelativeLayout.LayoutParams lp = (LayoutParams) getLayoutParams();
        lp.setMargins(l, t, r, b);
    }

    /**
     * Each rule helper adds to the current params using the reference view's id, so that view
     * needs an id.
     */
    public void toRight(View v){
        RelativeLayout.LayoutParams lp = (LayoutParams) getLayoutParams();
        lp.addRule(RelativeLayout.RIGHT_OF, v.getId());
    }
    public void below(View v){
        RelativeLayout.LayoutParams lp = (LayoutParams) getLayoutParams();
        lp.addRule(RelativeLayout.BELOW, v.getId());
    }

    public void above(View v){
        RelativeLayout.LayoutParams lp = (LayoutParams) getLayoutParams();
        lp.addRule(RelativeLayout.ABOVE, v.getId());
    }
    public void alignTop(View v){
        RelativeLayout.LayoutParams lp = (LayoutParams) getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_TOP, v.getId());
    }
    public void alignRight(View v){
        RelativeLayout.LayoutParams lp = (LayoutParams) getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_RIGHT, v.getId());
    }

    public void focusSub(boolean show){
        if(focusView == null)return;
        focusView.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    /**
     * Replaces the params with a 16:9 box; for example, a height of 360 gives a width of
     * round(360/9*16) = 640. Rules and margins set earlier are lost.
     */
    public void setHeight(int height){
        int width = Math.round(height/9f*16f);
        setLayoutParams(new LayoutParams(width, height));
    }

    /**
     * The frame fills the slot and starts invisible; because it is added now, children added later
     * draw above it.
     */
    protected void addFocusView(){
        focusView = new View(getContext());
        focusView.setBackgroundResource(R.drawable.focus_sub);
        RelativeLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        focusView.setLayoutParams(lp);
        addView(focusView);
        focusView.setVisibility(INVISIBLE);
    }

    protected void addBackgroundView(){
        backgroundView = new View(getContext());
        RelativeLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        backgroundView.setLayoutParams(lp);
        addView(backgroundView);
    }

    /**
     * Adds a padded icon with the fullscreen id to the given container. VideoContainer gets
     * LinearLayout params, while VideoContainer2 and Video360Container2 get bottom-right
     * RelativeLayout params.
     */
    protected ImageView addFullscreenButton(ViewGroup container){
        int pading = getResources().getDimensionPixelOffset(R.dimen.m4);
        int size = getIconSize();
        ImageView imageView = new ImageView(getContext());
        imageView.setPadding(pading, pading, pading, pading);
        imageView.setImageResource(R.drawable.ic_fullscreen_white);
        imageView.setId(R.id.fullscreen);
        if(this instanceof VideoContainer){
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(size, size);
            llp.setMargins(pading,pading,pading,pading);
            imageView.setLayoutParams(llp);
        }else if(this instanceof VideoContainer2 || this instanceof Video360Container2){
            LayoutParams lp = new LayoutParams(size, size);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.setMargins(pading,pading,pading,pading);
            imageView.setLayoutParams(lp);
        }
        // Other subclasses set no params, so the container's default params apply when the view is
        // added.
        container.addView(imageView);
        return imageView;
    }

    protected int getIconSize(){
        return getResources().getDimensionPixelOffset(R.dimen.ic_size);
    }

    protected View getDot(){
        return findViewById(R.id.green_dot);
    }

    /**
     * The dot is added invisible and then shown by setDotType, using WHITE when defDot is null.
     */
    protected void addDotView(ViewGroup container, Dot defDot){
        View v = new View(getContext());
        int size = getContext().getResources().getDimensionPixelSize(R.dimen.green_dot_size);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        int pading = getResources().getDimensionPixelOffset(R.dimen.m4);
        lp.setMargins(pading,pading,pading,pading);
        v.setLayoutParams(lp);
        v.setId(R.id.green_dot);
        v.setVisibility(INVISIBLE);
        container.addView(v);
        setDotType(defDot==null?Dot.WHITE: defDot);
    }

    public void setDotType(Dot dot) {
        View dotView = getDot();
        if(dotView == null)return;
        // NON hides the dot with GONE and keeps its old drawable. Every other value makes it
        // visible before a drawable is chosen.
        dotView.setVisibility(dot==Dot.NON?GONE:VISIBLE);
        switch (dot){
            case WHITE:
                dotView.setBackgroundResource(R.drawable.dot_white);
                break;
            case GREEN:
                dotView.setBackgroundResource(R.drawable.dot_green);
                break;
            case YELLOW:
                dotView.setBackgroundResource(R.drawable.dot_yellow);
                break;
            case PURPLE:
                dotView.setBackgroundResource(R.drawable.dot_purple);
                break;
            case RED:
                dotView.setBackgroundResource(R.drawable.dot_red);
                break;
            default:
                break;
        }
    }

    protected void showNoVideoView(RelativeLayout container){
        // Main slots never get the icon.
        if(index == Cons.MAIN_VIDEO_INDEX || index == Cons.MAIN_VIDEO_360_INDEX)return;
        View noVideoView = findViewById(R.id.noVideo);
        // isShown is false when this view or an ancestor is hidden, so a hidden existing icon does
        // not stop a second one from being added.
        if(noVideoView != null && noVideoView.isShown())return;
        ImageView imageView = new ImageView(getContext());
        imageView.setId(R.id.noVideo);
        int size = getResources().getDimensionPixelSize(R.dimen.ic_no_video_size);
        LayoutParams lp = new LayoutParams(size, size);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        imageView.setLayoutParams(lp);
        imageView.setImageResource(R.drawable.no_video);
        imageView.setAlpha(.6f);
        container.addView(imageView);
        setOnClickListener(null);
    }

    /**
     * Acts only when the found icon is shown, so a hidden icon stays attached.
     */
    protected void removeNoVideoView(){
        View noVideoView = findViewById(R.id.noVideo);
        if(noVideoView != null && noVideoView.isShown()){
            removeView(noVideoView);
        }
    }

    /**
     * The card is tagged with the card_playing id so later calls find it, and it is brought to the
     * front to draw over the other children.
     */
    public void showPlayingCard(){
        View vl = findViewById(R.id.card_playing);
        if(vl != null && vl.isShown())return;
        vl = LayoutInflater.from(getContext()).inflate(R.layout.card_playing, this, false);
        vl.setId(R.id.card_playing);
        addView(vl);
        vl.bringToFront();
    }

    public void hidePlayingCard(){
        View vl = findViewById(R.id.card_playing);
        if(vl != null && vl.isShown()){
            removeView(vl);
        }
    }
    /**
     * Kept so that a later call can cancel the running blink.
     */
    AnimatorSet recordAnimator;
    /**
     * Does nothing when there is no video_record view. Stopping restores full opacity, because
     * cancel leaves the alpha wherever the fade stopped.
     */
    public void recordIconAnim(boolean run){
        ImageView imageView = getVideoRecordIcon();
        if(imageView == null) return;
        if(run){
            // Fades between 1 and 0 and back every 600 ms until stopped; starting again cancels
            // the stored animator before replacing it.
            if(recordAnimator != null) recordAnimator.cancel();
            ObjectAnimator ao = ObjectAnimator.ofFloat(imageView,"alpha",new float[]{1,0});
            ao.setRepeatCount(ValueAnimator.INFINITE);
            ao.setRepeatMode(ValueAnimator.REVERSE);
            recordAnimator = new AnimatorSet();
            recordAnimator.playSequentially(ao);
            recordAnimator.setDuration(600);
            recordAnimator.start();
        }else{
            if(recordAnimator != null){
                recordAnimator.cancel();
                recordAnimator = null;
            }
            imageView.setAlpha(1f);
        }
    }

    /**
     * Unlike recordIconAnim, this does not check for null, so the video_record view must exist.
     */
    protected void setRecordIcon(boolean inRecord){
        getVideoRecordIcon().setImageResource(inRecord? R.drawable.video_record_r:R.drawable.video_record_w);
    }
    protected ImageView getVideoRecordIcon(){
        return (ImageView) findViewById(R.id.video_record);
    }
}
