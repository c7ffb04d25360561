/*
 * Connects a StoryCoverFragment-like target to the views of its inflated layout. bind looks up
 * each view by resource id through the finder, casts it to the type of the matching field and
 * stores it on the target. For four of those views it also sets a debounced click listener that
 * forwards the tap to a no-argument method on the target. unbind later sets the same fields back
 * to null, so the target must only read them between a bind and the following unbind.
 */
package com.elbetra.sweekandroid.ui.fragments.reading;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.elbetra.sweekandroid.R;

/**
 * Type parameter T lets one binder serve StoryCoverFragment and any subclass, since every
 * assignment only needs the fields and handler methods that StoryCoverFragment itself declares.
 */
public class StoryCoverFragment$$ViewBinder<T extends StoryCoverFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * The finder decides how source is searched, for example a View or an Activity, so this method
   * never inspects source directly. Lookups run in a fixed order, and the first required view that
   * cannot be found stops the whole bind with an exception, leaving the fields after it
   * unassigned.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; each listener below is attached right after its own
    // lookup, before the local is overwritten by the next findRequiredView.
    View view;
    // The description string is used only for the error raised when the id is absent from source.
    // It names both the field and the handler because this single view backs both of them.
    view = finder.findRequiredView(source, R.id.readStoryLayout, "field 'readStoryLayout' and method 'onReadClick'");
    // castView checks the found view against the field's declared type. A layout whose view under
    // this id has an incompatible class fails here rather than later with a ClassCastException at
    // the point of use.
    target.readStoryLayout = finder.castView(view, R.id.readStoryLayout, "field 'readStoryLayout'");
    // Listeners from DebouncingOnClickListener share one enabled flag. After a tap is handled,
    // further taps on any of these views are dropped until the flag is reset by a task posted to
    // the view, which stops a double tap from calling a handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // The handler takes no View argument, so p0 is ignored and target is reached through the
        // final parameter captured by this anonymous class.
        target.onReadClick();
      }
    });
    view = finder.findRequiredView(source, R.id.storyTitleTextView, "field 'storyTitleTextView'");
    target.storyTitleTextView = finder.castView(view, R.id.storyTitleTextView, "field 'storyTitleTextView'");
    view = finder.findRequiredView(source, R.id.storyCoverAuthorTextView, "field 'storyCoverAuthorTextView'");
    target.storyCoverAuthorTextView = finder.castView(view, R.id.storyCoverAuthorTextView, "field 'storyCoverAuthorTextView'");
    view = finder.findRequiredView(source, R.id.verifiedImageView, "field 'verifiedImageView'");
    target.verifiedImageView = finder.castView(view, R.id.verifiedImageView, "field 'verifiedImageView'");
    view = finder.findRequiredView(source, R.id.keeperImageView, "field 'keeperImageView'");
    target.keeperImageView = finder.castView(view, R.id.keeperImageView, "field 'keeperImageView'");
    view = finder.findRequiredView(source, R.id.default_profile_image_container, "field 'defProfileImageContainer'");
    target.defProfileImageContainer = finder.castView(view, R.id.default_profile_image_container, "field 'defProfileImageContainer'");
    // The lookup uses the id R.id.text, while the value is stored in the field usernameLetterText.
    // Renaming either one means editing this line together with the layout.
    view = finder.findRequiredView(source, R.id.text, "field 'usernameLetterText'");
    target.usernameLetterText = finder.castView(view, R.id.text, "field 'usernameLetterText'");
    view = finder.findRequiredView(source, R.id.profile_image_container, "field 'profileImageContainer'");
    target.profileImageContainer = finder.castView(view, R.id.profile_image_container, "field 'profileImageContainer'");
    view = finder.findRequiredView(source, R.id.profile_image_view, "field 'profileImageView'");
    target.profileImageView = finder.castView(view, R.id.profile_image_view, "field 'profileImageView'");
    view = finder.findRequiredView(source, R.id.storyDescriptionTextView, "field 'storyDescriptionTextView'");
    target.storyDescriptionTextView = finder.castView(view, R.id.storyDescriptionTextView, "field 'storyDescriptionTextView'");
    view = finder.findRequiredView(source, R.id.copyrightTextView, "field 'copyrightTextView'");
    target.copyrightTextView = finder.castView(view, R.id.copyrightTextView, "field 'copyrightTextView'");
    // reportTextView is the second view that both fills a field and gets a click handler,
    // onReportClick.
    view = finder.findRequiredView(source, R.id.reportTextView, "field 'reportTextView' and method 'onReportClick'");
    target.reportTextView = finder.castView(view, R.id.reportTextView, "field 'reportTextView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onReportClick();
      }
    });
    view = finder.findRequiredView(source, R.id.partsTextView, "field 'partsTextView'");
    target.partsTextView = finder.castView(view, R.id.partsTextView, "field 'partsTextView'");
    view = finder.findRequiredView(source, R.id.genresTextView, "field 'genresTextView'");
    target.genresTextView = finder.castView(view, R.id.genresTextView, "field 'genresTextView'");
    view = finder.findRequiredView(source, R.id.genresParentLayout, "field 'genresParentLayout'");
    target.genresParentLayout = finder.castView(view, R.id.genresParentLayout, "field 'genresParentLayout'");
    view = finder.findRequiredView(source, R.id.statusTextView, "field 'statusTextView'");
    target.statusTextView = finder.castView(view, R.id.statusTextView, "field 'statusTextView'");
    view = finder.findRequiredView(source, R.id.ratingTextView, "field 'ratingTextView'");
    target.ratingTextView = finder.castView(view, R.id.ratingTextView, "field 'ratingTextView'");
    view = finder.findRequiredView(source, R.id.timeToReadTextView, "field 'timeToReadTextView'");
    target.timeToReadTextView = finder.castView(view, R.id.timeToReadTextView, "field 'timeToReadTextView'");
    view = finder.findRequiredView(source, R.id.timeToReadContainer, "field 'timeToReadContainer'");
    target.timeToReadContainer = finder.castView(view, R.id.timeToReadContainer, "field 'timeToReadContainer'");
    view = finder.findRequiredView(source, R.id.languageTextView, "field 'languageTextView'");
    target.languageTextView = finder.castView(view, R.id.languageTextView, "field 'languageTextView'");
    view = finder.findRequiredView(source, R.id.languageContainer, "field 'languageContainer'");
    target.languageContainer = finder.castView(view, R.id.languageContainer, "field 'languageContainer'");
    view = finder.findRequiredView(source, R.id.chapterTitle, "field 'chapterTitleTextView'");
    target.chapterTitleTextView = finder.castView(view, R.id.chapterTitle, "field 'chapterTitleTextView'");
    // The field continueReadingText is filled from the id see_toc_text_view2, so the field name
    // and the id do not match here either.
    view = finder.findRequiredView(source, R.id.see_toc_text_view2, "field 'continueReadingText'");
    target.continueReadingText = finder.castView(view, R.id.see_toc_text_view2, "field 'continueReadingText'");
    view = finder.findRequiredView(source, R.id.nextChParentLayout, "field 'nextChParentLayout'");
    target.nextChParentLayout = finder.castView(view, R.id.nextChParentLayout, "field 'nextChParentLayout'");
    view = finder.findRequiredView(source, R.id.stats_reads_text_view, "field 'statsReadsTextView'");
    target.statsReadsTextView = finder.castView(view, R.id.stats_reads_text_view, "field 'statsReadsTextView'");
    view = finder.findRequiredView(source, R.id.stats_likes_text_view, "field 'statsLikesTextView'");
    target.statsLikesTextView = finder.castView(view, R.id.stats_likes_text_view, "field 'statsLikesTextView'");
    view = finder.findRequiredView(source, R.id.stats_comments_text_view, "field 'statsCommentsTextView'");
    target.statsCommentsTextView = finder.castView(view, R.id.stats_comments_text_view, "field 'statsCommentsTextView'");
    view = finder.findRequiredView(source, R.id.stats_followers_text_view, "field 'statsFollowersTextView'");
    target.statsFollowersTextView = finder.castView(view, R.id.stats_followers_text_view, "field 'statsFollowersTextView'");
    view = finder.findRequiredView(source, R.id.likes_text, "field 'likesText'");
    target.likesText = finder.castView(view, R.id.likes_text, "field 'likesText'");
    view = finder.findRequiredView(source, R.id.comments_text, "field 'commentsText'");
    target.commentsText = finder.castView(view, R.id.comments_text, "field 'commentsText'");
    view = finder.findRequiredView(source, R.id.follow_text, "field 'followText'");
    target.followText = finder.castView(view, R.id.follow_text, "field 'followText'");
    view = finder.findRequiredView(source, R.id.share_text, "field 'shareText'");
    target.shareText = finder.castView(view, R.id.share_text, "field 'shareText'");
    // seeTOCContainer is stored on the target and its clicks go to onSeeTOCClick. A second
    // container further down sends its clicks to a separate handler.
    view = finder.findRequiredView(source, R.id.seeTOCContainer, "field 'seeTOCContainer' and method 'onSeeTOCClick'");
    target.seeTOCContainer = finder.castView(view, R.id.seeTOCContainer, "field 'seeTOCContainer'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSeeTOCClick();
      }
    });
    view = finder.findRequiredView(source, R.id.tagsContainer, "field 'tagsContainer'");
    target.tagsContainer = finder.castView(view, R.id.tagsContainer, "field 'tagsContainer'");
    view = finder.findRequiredView(source, R.id.storyCoverImageView, "field 'storyCoverImageView'");
    target.storyCoverImageView = finder.castView(view, R.id.storyCoverImageView, "field 'storyCoverImageView'");
    view = finder.findRequiredView(source, R.id.footer, "field 'footer'");
    target.footer = finder.castView(view, R.id.footer, "field 'footer'");
    // invisible_footer is assigned the found View with no castView step. Any view class in the
    // layout under this id is therefore accepted, and the field gets only the plain View type.
    view = finder.findRequiredView(source, R.id.invisible_footer, "field 'invisible_footer'");
    target.invisible_footer = view;
    view = finder.findRequiredView(source, R.id.contentLayout, "field 'contentLayout'");
    target.contentLayout = finder.castView(view, R.id.contentLayout, "field 'contentLayout'");
    // parentScrollView is cast to the type of its field, which is why ObservableScrollView is
    // imported. The layout's view under this id has to be that class or a subclass of it.
    view = finder.findRequiredView(source, R.id.parentScrollView, "field 'parentScrollView'");
    target.parentScrollView = finder.castView(view, R.id.parentScrollView, "field 'parentScrollView'");
    view = finder.findRequiredView(source, R.id.stats_reads_container, "field 'stats_reads_container'");
    target.stats_reads_container = finder.castView(view, R.id.stats_reads_container, "field 'stats_reads_container'");
    view = finder.findRequiredView(source, R.id.stats_likes_container, "field 'stats_likes_container'");
    target.stats_likes_container = finder.castView(view, R.id.stats_likes_container, "field 'stats_likes_container'");
    view = finder.findRequiredView(source, R.id.stats_comments_container, "field 'stats_comments_container'");
    target.stats_comments_container = finder.castView(view, R.id.stats_comments_container, "field 'stats_comments_container'");
    view = finder.findRequiredView(source, R.id.stats_followers_container, "field 'stats_followers_container'");
    target.stats_followers_container = finder.castView(view, R.id.stats_followers_container, "field 'stats_followers_container'");
    // seeTOCBottomContainer is looked up only so a listener can be attached. No field keeps it,
    // and unbind therefore has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.seeTOCBottomContainer, "method 'onSeeTOCBottomClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSeeTOCBottomClick();
      }
    });
  }

  /**
   * unbind clears exactly the fields that bind assigned, in the same order, so the target stops
   * holding its views once they are gone. It does not remove the click listeners that bind set.
   */
  @Override public void unbind(T target) {
    // After this point a handler such as onReadClick that still runs from a listener finds these
    // fields null, so handlers must not assume the views are present.
    target.readStoryLayout = null;
    target.storyTitleTextView = null;
    target.storyCoverAuthorTextView = null;
    target.verifiedImageView = null;
    target.keeperImageView = null;
    target.defProfileImageContainer = null;
    target.usernameLetterText = null;
    target.profileImageContainer = null;
    target.profileImageView = null;
    target.storyDescriptionTextView = null;
    target.copyrightTextView = null;
    target.reportTextView = null;
    target.partsTextView = null;
    target.genresTextView = null;
    target.genresParentLayout = null;
    target.statusTextView = null;
    target.ratingTextView = null;
    target.timeToReadTextView = null;
    target.timeToReadContainer = null;
    target.languageTextView = null;
    target.languageContainer = null;
    target.chapterTitleTextView = null;
    target.continueReadingText = null;
    target.nextChParentLayout = null;
    target.statsReadsTextView = null;
    target.statsLikesTextView = null;
    target.statsCommentsTextView = null;
    target.statsFollowersTextView = null;
    target.likesText = null;
    target.commentsText = null;
    target.followText = null;
    target.shareText = null;
    target.seeTOCContainer = null;
    target.tagsContainer = null;
    target.storyCoverImageView = null;
    target.footer = null;
    // invisible_footer is cleared like the others even though bind stored it without a cast.
    target.invisible_footer = null;
    target.contentLayout = null;
    target.parentScrollView = null;
    target.stats_reads_container = null;
    target.stats_likes_container = null;
    target.stats_comments_container = null;
    // The last line matches the last field that bind assigns. Any view added to bind also needs
    // its own line here, or the target keeps a reference to that view after unbind.
    target.stats_followers_container = null;
  }
}
