// Generated code from Butter Knife. Do not modify!
package com.elbetra.sweekandroid.ui.fragments.reading.cover;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.ui.activities.reading.observableScrollView.ObservableScrollView;
import java.lang.IllegalStateException;
import java.lang.Override;

/**
 * Connects a StoryCoverFragment to the views of its layout. The constructor finds each required
 * view in source by resource id, casts it and stores it in a field of the fragment. For four of
 * those views it also installs a click listener that calls a handler method of the fragment. Those
 * four views are also kept in this object's own fields so unbind() can detach the listeners again.
 * unbind() may be called only once; afterwards every field it set on the fragment is null, and a
 * second call throws IllegalStateException.
 */
public class StoryCoverFragment_ViewBinding implements Unbinder {
  /**
   * The bound fragment; unbind() sets it to null, and that null is how a repeated unbind() is
   * detected.
   */
  private StoryCoverFragment target;

  /**
   * Holds the view behind reportTextView only so unbind() can remove the click listener set on it.
   */
  private View view7f090257;

  /**
   * Holds the view behind nextChParentLayout so unbind() can remove its click listener.
   */
  private View view7f090253;

  /**
   * Holds the view behind readStoryLayout so unbind() can remove its click listener.
   */
  private View view7f090245;

  /**
   * Holds the view behind seeTOCContainer so unbind() can remove its click listener.
   */
  private View view7f090251;

  /**
   * Binds every field in one pass. If an id is absent from source, or its view has another class,
   * Butter Knife throws here with the quoted description in its message, so the layout and these
   * ids must change together. target is final because the anonymous listeners below capture it,
   * which is also why unbind() has to detach them.
   */
  @UiThread
  public StoryCoverFragment_ViewBinding(final StoryCoverFragment target, View source) {
    this.target = target;

    // Reused for each view that is both a field and a click source, so the same instance goes to
    // the field and to its holder field, and gets the listener.
    View view;
    // findRequiredViewAsType does the lookup and the cast in one call; the quoted string is used
    // only in the error message.
    target.storyCoverImageView = Utils.findRequiredViewAsType(source, R.id.storyCoverImageView, "field 'storyCoverImageView'", ImageView.class);
    target.storyCoverAuthorTextView = Utils.findRequiredViewAsType(source, R.id.storyCoverAuthorTextView, "field 'storyCoverAuthorTextView'", TextView.class);
    target.storyTitleTextView = Utils.findRequiredViewAsType(source, R.id.storyTitleTextView, "field 'storyTitleTextView'", TextView.class);
    target.storyDescriptionTextView = Utils.findRequiredViewAsType(source, R.id.storyDescriptionTextView, "field 'storyDescriptionTextView'", TextView.class);
    target.partsTextView = Utils.findRequiredViewAsType(source, R.id.partsTextView, "field 'partsTextView'", TextView.class);
    target.genresTextView = Utils.findRequiredViewAsType(source, R.id.genresTextView, "field 'genresTextView'", TextView.class);
    target.ratingTextView = Utils.findRequiredViewAsType(source, R.id.ratingTextView, "field 'ratingTextView'", TextView.class);
    target.verifiedImageView = Utils.findRequiredViewAsType(source, R.id.verifiedImageView, "field 'verifiedImageView'", ImageView.class);
    target.keeperImageView = Utils.findRequiredViewAsType(source, R.id.keeperImageView, "field 'keeperImageView'", ImageView.class);
    target.statusTextView = Utils.findRequiredViewAsType(source, R.id.statusTextView, "field 'statusTextView'", TextView.class);
    target.copyrightTextView = Utils.findRequiredViewAsType(source, R.id.copyrightTextView, "field 'copyrightTextView'", TextView.class);
    target.languageTextView = Utils.findRequiredViewAsType(source, R.id.languageTextView, "field 'languageTextView'", TextView.class);
    target.languageContainer = Utils.findRequiredViewAsType(source, R.id.languageContainer, "field 'languageContainer'", LinearLayout.class);
    // The description names both the field and onReportClick because this one view serves both.
    view = Utils.findRequiredView(source, R.id.reportTextView, "field 'reportTextView' and method 'onReportClick'");
    // castView checks that the found view is a TextView before the field takes it.
    target.reportTextView = Utils.castView(view, R.id.reportTextView, "field 'reportTextView'", TextView.class);
    view7f090257 = view;
    // DebouncingOnClickListener drops clicks that arrive before the main thread has finished
    // handling an earlier one, so a quick double tap calls onReportClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReportClick();
      }
    });
    target.tagsContainer = Utils.findRequiredViewAsType(source, R.id.tagsContainer, "field 'tagsContainer'", LinearLayout.class);
    // The layout id chapterTitle feeds the field chapterTitleTextView, so renaming either side
    // means changing this line.
    target.chapterTitleTextView = Utils.findRequiredViewAsType(source, R.id.chapterTitle, "field 'chapterTitleTextView'", TextView.class);
    target.statsReadsTextView = Utils.findRequiredViewAsType(source, R.id.stats_reads_text_view, "field 'statsReadsTextView'", TextView.class);
    target.statsFollowersTextView = Utils.findRequiredViewAsType(source, R.id.stats_followers_text_view, "field 'statsFollowersTextView'", TextView.class);
    target.statsLikesTextView = Utils.findRequiredViewAsType(source, R.id.stats_likes_text_view, "field 'statsLikesTextView'", TextView.class);
    target.statsCommentsTextView = Utils.findRequiredViewAsType(source, R.id.stats_comments_text_view, "field 'statsCommentsTextView'", TextView.class);
    target.stats_likes_container = Utils.findRequiredViewAsType(source, R.id.stats_likes_container, "field 'stats_likes_container'", LinearLayout.class);
    target.stats_followers_container = Utils.findRequiredViewAsType(source, R.id.stats_followers_container, "field 'stats_followers_container'", LinearLayout.class);
    target.stats_reads_container = Utils.findRequiredViewAsType(source, R.id.stats_reads_container, "field 'stats_reads_container'", LinearLayout.class);
    target.stats_comments_container = Utils.findRequiredViewAsType(source, R.id.stats_comments_container, "field 'stats_comments_container'", LinearLayout.class);
    target.timeToReadTextView = Utils.findRequiredViewAsType(source, R.id.timeToReadTextView, "field 'timeToReadTextView'", TextView.class);
    target.timeToReadContainer = Utils.findRequiredViewAsType(source, R.id.timeToReadContainer, "field 'timeToReadContainer'", LinearLayout.class);
    // The id see_toc_text_view2 is bound to the field continueReadingText; the names do not match,
    // so look here before renaming either.
    target.continueReadingText = Utils.findRequiredViewAsType(source, R.id.see_toc_text_view2, "field 'continueReadingText'", TextView.class);
    target.parentScrollView = Utils.findRequiredViewAsType(source, R.id.parentScrollView, "field 'parentScrollView'", ObservableScrollView.class);
    target.footer = Utils.findRequiredViewAsType(source, R.id.footer, "field 'footer'", LinearLayout.class);
    // No class is given, so the field receives a plain View.
    target.invisible_footer = Utils.findRequiredView(source, R.id.invisible_footer, "field 'invisible_footer'");
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.contentLayout, "field 'contentLayout'", LinearLayout.class);
    target.followText = Utils.findRequiredViewAsType(source, R.id.follow_text, "field 'followText'", TextView.class);
    target.profileImageContainer = Utils.findRequiredViewAsType(source, R.id.profile_image_container, "field 'profileImageContainer'", RelativeLayout.class);
    target.defProfileImageContainer = Utils.findRequiredViewAsType(source, R.id.default_profile_image_container, "field 'defProfileImageContainer'", RelativeLayout.class);
    // The lookup returns the first view with the generic id text that it finds in source, so a
    // second view with that id in the layout could be bound instead.
    target.usernameLetterText = Utils.findRequiredViewAsType(source, R.id.text, "field 'usernameLetterText'", TextView.class);
    target.profileImageView = Utils.findRequiredViewAsType(source, R.id.profile_image_view, "field 'profileImageView'", ImageView.class);
    target.shareText = Utils.findRequiredViewAsType(source, R.id.share_text, "field 'shareText'", TextView.class);
    target.likesText = Utils.findRequiredViewAsType(source, R.id.likes_text, "field 'likesText'", TextView.class);
    target.commentsText = Utils.findRequiredViewAsType(source, R.id.comments_text, "field 'commentsText'", TextView.class);
    // nextChParentLayout is cast to LinearLayout, and its taps go to onSeeTOCBottomClick.
    view = Utils.findRequiredView(source, R.id.nextChParentLayout, "field 'nextChParentLayout' and method 'onSeeTOCBottomClick'");
    target.nextChParentLayout = Utils.castView(view, R.id.nextChParentLayout, "field 'nextChParentLayout'", LinearLayout.class);
    view7f090253 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSeeTOCBottomClick();
      }
    });
    // readStoryLayout is cast to TextView, not to a layout class, and its taps go to onReadClick.
    view = Utils.findRequiredView(source, R.id.readStoryLayout, "field 'readStoryLayout' and method 'onReadClick'");
    target.readStoryLayout = Utils.castView(view, R.id.readStoryLayout, "field 'readStoryLayout'", TextView.class);
    view7f090245 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReadClick();
      }
    });
    // seeTOCContainer must be a RelativeLayout; its taps go to onSeeTOCClick.
    view = Utils.findRequiredView(source, R.id.seeTOCContainer, "field 'seeTOCContainer' and method 'onSeeTOCClick'");
    target.seeTOCContainer = Utils.castView(view, R.id.seeTOCContainer, "field 'seeTOCContainer'", RelativeLayout.class);
    view7f090251 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSeeTOCClick();
      }
    });
    target.genresParentLayout = Utils.findRequiredViewAsType(source, R.id.genresParentLayout, "field 'genresParentLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StoryCoverFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so any later call fails the check above instead of clearing
    // twice.
    this.target = null;

    // Each field assigned in the constructor is nulled here; a field added to the constructor
    // needs a matching line below.
    target.storyCoverImageView = null;
    target.storyCoverAuthorTextView = null;
    target.storyTitleTextView = null;
    target.storyDescriptionTextView = null;
    target.partsTextView = null;
    target.genresTextView = null;
    target.ratingTextView = null;
    target.verifiedImageView = null;
    target.keeperImageView = null;
    target.statusTextView = null;
    target.copyrightTextView = null;
    target.languageTextView = null;
    target.languageContainer = null;
    target.reportTextView = null;
    target.tagsContainer = null;
    target.chapterTitleTextView = null;
    target.statsReadsTextView = null;
    target.statsFollowersTextView = null;
    target.statsLikesTextView = null;
    target.statsCommentsTextView = null;
    target.stats_likes_container = null;
    target.stats_followers_container = null;
    target.stats_reads_container = null;
    target.stats_comments_container = null;
    target.timeToReadTextView = null;
    target.timeToReadContainer = null;
    target.continueReadingText = null;
    target.parentScrollView = null;
    target.footer = null;
    target.invisible_footer = null;
    target.contentLayout = null;
    target.followText = null;
    target.profileImageContainer = null;
    target.defProfileImageContainer = null;
    target.usernameLetterText = null;
    target.profileImageView = null;
    target.shareText = null;
    target.likesText = null;
    target.commentsText = null;
    target.nextChParentLayout = null;
    target.readStoryLayout = null;
    target.seeTOCContainer = null;
    target.genresParentLayout = null;

    // The anonymous listeners hold target, so they are removed from the remembered views;
    // otherwise those views would keep the fragment reachable. These holders are non-null here
    // because the constructor always sets them.
    view7f090257.setOnClickListener(null);
    view7f090257 = null;
    view7f090253.setOnClickListener(null);
    view7f090253 = null;
    view7f090245.setOnClickListener(null);
    view7f090245 = null;
    view7f090251.setOnClickListener(null);
    view7f090251 = null;
  }
}
