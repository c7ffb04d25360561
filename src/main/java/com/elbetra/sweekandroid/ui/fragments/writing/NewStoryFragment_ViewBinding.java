/*
 * Binds the new story form: the title and description inputs, the two cover containers and the
 * cover image go into fragment fields, and four buttons get click handlers for uploading,
 * changing, closing and rotating the cover. Each button view is kept in its own field only so that
 * unbind can later detach its listener. The constructor requires every id to be present, and
 * unbind clears everything and may run once.
 */
package com.elbetra.sweekandroid.ui.fragments.writing;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elbetra.sweekandroid.R;

public class NewStoryFragment_ViewBinding implements Unbinder {
  private NewStoryFragment target;

  /**
   * Like the three fields below it, this holds one button view between binding and unbind.
   */
  private View uploadImageButtonView;

  private View changeImageButtonView;

  private View closeIconView;

  private View rotateIconView;

  public NewStoryFragment_ViewBinding(final NewStoryFragment target, View source) {
    this.target = target;

    // Reused for each of the four buttons in turn; each one is copied to its own field before the
    // variable is overwritten.
    View view;
    target.storyTitleEditText = Utils.findRequiredViewAsType(source, R.id.story_title_text_view, "field 'storyTitleEditText'", EditText.class);
    target.uploadCoverContainer = Utils.findRequiredViewAsType(source, R.id.upload_cover_container, "field 'uploadCoverContainer'", LinearLayout.class);
    target.changeCoverContainer = Utils.findRequiredViewAsType(source, R.id.change_cover_container, "field 'changeCoverContainer'", LinearLayout.class);
    target.coverImageView = Utils.findRequiredViewAsType(source, R.id.cover_image_view, "field 'coverImageView'", ImageView.class);
    target.storyDescriptionEditText = Utils.findRequiredViewAsType(source, R.id.story_description_edit_text, "field 'storyDescriptionEditText'", EditText.class);
    // These buttons are not stored on the fragment, so the description names only the handler
    // method.
    view = Utils.findRequiredView(source, R.id.upload_image_button, "method 'onUploadClick'");
    uploadImageButtonView = view;
    // Debounced, so a fast double tap on any of these buttons runs its handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onUploadClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.change_image_button, "method 'onChangeButtonClick'");
    changeImageButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onChangeButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.close_icn, "method 'onCloseButtonClick'");
    closeIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCloseButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.rotate_icn, "method 'onRotateButtonClick'");
    rotateIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onRotateButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    NewStoryFragment target = this.target;
    // A second call fails here because this.target is cleared below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.storyTitleEditText = null;
    target.uploadCoverContainer = null;
    target.changeCoverContainer = null;
    target.coverImageView = null;
    target.storyDescriptionEditText = null;

    // All four listeners capture the fragment, and removing each one ends that reference.
    uploadImageButtonView.setOnClickListener(null);
    uploadImageButtonView = null;
    changeImageButtonView.setOnClickListener(null);
    changeImageButtonView = null;
    closeIconView.setOnClickListener(null);
    closeIconView = null;
    rotateIconView.setOnClickListener(null);
    rotateIconView = null;
  }
}
