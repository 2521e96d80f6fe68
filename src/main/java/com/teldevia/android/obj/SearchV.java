/*
 * Styles the appcompat SearchView's own text field and buttons, looked up by their ids, and turns
 * its listeners into overridable hooks: onSubmit, onTextChanged, onHasFocus and onCancel.
 */
package com.teldevia.android.obj;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;

import com.teldevia.android.R;

public class SearchV extends SearchView {
  public SearchV(Context context) {
    super(context);
    initViews();
  }

  public SearchV(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initViews();
  }

  public SearchV(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  private void initViews() {

    EditText mEdit = getEditText();
    mEdit.setTextColor(Color.WHITE);
    mEdit.setHintTextColor(Color.GRAY);
    mEdit.setHint("搜尋頻道");
    ImageView closeBtn = findViewById(R.id.search_close_btn);
    closeBtn.setImageResource(R.drawable.cancel_white);
    // The close button runs cancelView, so clearing always collapses the view and calls onCancel.
    closeBtn.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        cancelView();

      }
    });
    ImageView searchBtn = findViewById(R.id.search_button);
    searchBtn.setImageResource(R.drawable.search24);
    setOnQueryTextListener(new OnQueryTextListener() {
      @Override public boolean onQueryTextSubmit(String s) {

        return onSubmit(s);
      }

      @Override public boolean onQueryTextChange(String s) {

        return onTextChanged(s);
      }
    });

    setOnQueryTextFocusChangeListener(new OnFocusChangeListener() {
      @Override public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus calls onHasFocus; losing it is ignored.
        if(hasFocus){
          onHasFocus();
        }

      }
    });
  }

  /**
   * Clears the field, clears the query without submitting, collapses, then runs onCancel, so
   * subclasses see an empty query when onCancel runs.
   */
  public void cancelView() {
    getEditText().setText("");
    setQuery("", false);
    onActionViewCollapsed();
    onCancel();
  }

  /**
   * Returning false lets SearchView do its default submit handling; subclasses return true when
   * they handle the query themselves.
   */
  protected boolean onSubmit(String s) {

    return false;
  }

  protected void onCancel() {

  }

  protected boolean onTextChanged(String newText) {

    return false;
  }

  protected void onHasFocus() {

  }

  public EditText getEditText() {
    return findViewById(R.id.search_src_text);
  }

  public void setHint(String text) {
    EditText mEdit = findViewById(R.id.search_src_text);
    mEdit.setHint(text);
  }

  public void setText(String text){
    getEditText().setText(text);
  }


}
