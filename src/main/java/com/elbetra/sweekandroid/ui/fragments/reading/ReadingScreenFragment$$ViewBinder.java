/*
 * Looks up every view the reading-screen fragment needs by resource id inside a source object and
 * stores each one in the matching field on the target fragment. Eight of these views also get
 * click listeners that forward taps to handler methods on the same target. The finder does both
 * the lookup and the type cast; each id is required, so binding stops at the first view that is
 * absent or of the wrong type. bind must run before the fragment touches any of these fields, and
 * unbind clears every field it set.
 */
package com.elbetra.sweekandroid.ui.fragments.reading;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.elbetra.sweekandroid.R;

/**
 * The bound on T lets one binder serve ReadingScreenFragment and any subclass of it, since it only
 * writes fields and calls methods declared there.
 */
public class ReadingScreenFragment$$ViewBinder<T extends ReadingScreenFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * target is final because each anonymous click listener below captures it and calls back into it
   * later. source is the object the finder searches, such as the inflated root view. The single
   * local view is reused for each lookup.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView rejects a missing id with a message built from the description string, so a
    // layout without parentContainer fails here rather than leaving a null field.
    view = finder.findRequiredView(source, R.id.parentContainer, "field 'parentContainer'");
    // castView converts the found View to the field's declared type, and the same description
    // string labels any type-mismatch failure.
    target.parentContainer = finder.castView(view, R.id.parentContainer, "field 'parentContainer'");
    view = finder.findRequiredView(source, R.id.storyTitleTextView, "field 'storyTitleTextView'");
    target.storyTitleTextView = finder.castView(view, R.id.storyTitleTextView, "field 'storyTitleTextView'");
    view = finder.findRequiredView(source, R.id.chapterTitleTextView, "field 'chapterTitleTextView'");
    target.chapterTitleTextView = finder.castView(view, R.id.chapterTitleTextView, "field 'chapterTitleTextView'");
    view = finder.findRequiredView(source, R.id.chapterContentTextView, "field 'chapterContentTextView'");
    target.chapterContentTextView = finder.castView(view, R.id.chapterContentTextView, "field 'chapterContentTextView'");
    // The two separator views are stored without castView, so their fields take the found View as
    // is.
    view = finder.findRequiredView(source, R.id.chapterTitleSeparatorLine, "field 'chapterTitleSeparatorLine'");
    target.chapterTitleSeparatorLine = view;
    view = finder.findRequiredView(source, R.id.endOfChapterSeparatorColor, "field 'endOfChapterSeparatorColor'");
    target.endOfChapterSeparatorColor = view;
    view = finder.findRequiredView(source, R.id.nextChTitleTextView, "field 'nextChTitleTextView'");
    target.nextChTitleTextView = finder.castView(view, R.id.nextChTitleTextView, "field 'nextChTitleTextView'");
    view = finder.findRequiredView(source, R.id.continueReadingTextView, "field 'continueReadingTextView'");
    target.continueReadingTextView = finder.castView(view, R.id.continueReadingTextView, "field 'continueReadingTextView'");
    view = finder.findRequiredView(source, R.id.nextChapterSeparatorView, "field 'nextChapterSeparatorView'");
    target.nextChapterSeparatorView = view;
    view = finder.findRequiredView(source, R.id.endOfStorySeparatorView, "field 'endOfStorySeparatorView'");
    target.endOfStorySeparatorView = view;
    view = finder.findRequiredView(source, R.id.finishedReadingTextView, "field 'finishedReadingTextView'");
    target.finishedReadingTextView = finder.castView(view, R.id.finishedReadingTextView, "field 'finishedReadingTextView'");
    view = finder.findRequiredView(source, R.id.discoverSimilarStoriesTextView, "field 'discoverSimilarStoriesTextView'");
    target.discoverSimilarStoriesTextView = finder.castView(view, R.id.discoverSimilarStoriesTextView, "field 'discoverSimilarStoriesTextView'");
    view = finder.findRequiredView(source, R.id.start_of_ch_shadow, "field 'start_of_ch_shadow'");
    target.start_of_ch_shadow = finder.castView(view, R.id.start_of_ch_shadow, "field 'start_of_ch_shadow'");
    view = finder.findRequiredView(source, R.id.end_of_chapter_tv, "field 'end_of_chapter_tv'");
    target.end_of_chapter_tv = finder.castView(view, R.id.end_of_chapter_tv, "field 'end_of_chapter_tv'");
    // The description names both the field and the click method, because a missing likes_text
    // breaks both of them.
    view = finder.findRequiredView(source, R.id.likes_text, "field 'likesText' and method 'OnLikesClick'");
    target.likesText = finder.castView(view, R.id.likes_text, "field 'likesText'");
    // DebouncingOnClickListener drops a repeat click that arrives before the previous one has been
    // handled, so a double tap calls OnLikesClick once. The listener stays attached to the view
    // and keeps its reference to target.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnLikesClick();
      }
    });
    // Comments, follow and share follow the same pattern as likes: store the cast view, then route
    // its clicks to the matching On...Click method.
    view = finder.findRequiredView(source, R.id.comments_text, "field 'commentsText' and method 'OnCommentsClick'");
    target.commentsText = finder.castView(view, R.id.comments_text, "field 'commentsText'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnCommentsClick();
      }
    });
    view = finder.findRequiredView(source, R.id.follow_text, "field 'followText' and method 'OnFollowClick'");
    target.followText = finder.castView(view, R.id.follow_text, "field 'followText'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnFollowClick();
      }
    });
    view = finder.findRequiredView(source, R.id.share_text, "field 'shareText' and method 'OnShareClick'");
    target.shareText = finder.castView(view, R.id.share_text, "field 'shareText'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnShareClick();
      }
    });
    // The n-prefixed likes, comments, follow and share views get their own fields and their own
    // handlers (OnNLikesClick and so on), so a tap on one never reaches the handler of its
    // unprefixed twin.
    view = finder.findRequiredView(source, R.id.nlikes_text, "field 'nlikesText' and method 'OnNLikesClick'");
    target.nlikesText = finder.castView(view, R.id.nlikes_text, "field 'nlikesText'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnNLikesClick();
      }
    });
    view = finder.findRequiredView(source, R.id.ncomments_text, "field 'ncommentsText' and method 'OnNCommentsClick'");
    target.ncommentsText = finder.castView(view, R.id.ncomments_text, "field 'ncommentsText'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnNCommentsClick();
      }
    });
    view = finder.findRequiredView(source, R.id.nfollow_text, "field 'nfollowText' and method 'OnNFollowClick'");
    target.nfollowText = finder.castView(view, R.id.nfollow_text, "field 'nfollowText'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnNFollowClick();
      }
    });
    view = finder.findRequiredView(source, R.id.nshare_text, "field 'nshareText' and method 'OnNShareClick'");
    target.nshareText = finder.castView(view, R.id.nshare_text, "field 'nshareText'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnNShareClick();
      }
    });
    // Both bottomChapterBar and bottomChapterBarNightMode are required and bound on every call, so
    // both ids must exist in the layout.
    view = finder.findRequiredView(source, R.id.bottomChapterBar, "field 'bottomChapterBar'");
    target.bottomChapterBar = finder.castView(view, R.id.bottomChapterBar, "field 'bottomChapterBar'");
    view = finder.findRequiredView(source, R.id.bottomChapterBarNightMode, "field 'bottomChapterBarNightMode'");
    target.bottomChapterBarNightMode = finder.castView(view, R.id.bottomChapterBarNightMode, "field 'bottomChapterBarNightMode'");
    // parentLayout is the last view given a click handler; OnParentClick fires on taps that land
    // on this layout itself.
    view = finder.findRequiredView(source, R.id.parentLayout, "field 'parentLayout' and method 'OnParentClick'");
    target.parentLayout = finder.castView(view, R.id.parentLayout, "field 'parentLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnParentClick();
      }
    });
    // The field name differs from the id here (chapter_content is stored in chapterContentLayout),
    // as it does for scroll and parentScrollView.
    view = finder.findRequiredView(source, R.id.chapter_content, "field 'chapterContentLayout'");
    target.chapterContentLayout = finder.castView(view, R.id.chapter_content, "field 'chapterContentLayout'");
    view = finder.findRequiredView(source, R.id.scroll, "field 'parentScrollView'");
    target.parentScrollView = finder.castView(view, R.id.scroll, "field 'parentScrollView'");
    view = finder.findRequiredView(source, R.id.similar_stories_rv, "field 'similarStoriesRecyclerView'");
    target.similarStoriesRecyclerView = finder.castView(view, R.id.similar_stories_rv, "field 'similarStoriesRecyclerView'");
    view = finder.findRequiredView(source, R.id.endOfStoryDetailsContainer, "field 'endOfStoryDetailsContainer'");
    target.endOfStoryDetailsContainer = finder.castView(view, R.id.endOfStoryDetailsContainer, "field 'endOfStoryDetailsContainer'");
    view = finder.findRequiredView(source, R.id.nextChapterDetailsContainer, "field 'nextChapterDetailsContainer'");
    target.nextChapterDetailsContainer = finder.castView(view, R.id.nextChapterDetailsContainer, "field 'nextChapterDetailsContainer'");
    // progressWindow is the final required view, so a failure anywhere earlier leaves it
    // unassigned.
    view = finder.findRequiredView(source, R.id.progress_window, "field 'progressWindow'");
    target.progressWindow = finder.castView(view, R.id.progress_window, "field 'progressWindow'");
  }

  /**
   * unbind clears the same fields that bind set, so the fragment stops holding these views after
   * its view hierarchy is gone. It does not remove the click listeners.
   */
  @Override public void unbind(T target) {
    // Assignments here mirror the order in bind. A field added to bind also needs a null
    // assignment here, or that field keeps its view after unbind.
    target.parentContainer = null;
    target.storyTitleTextView = null;
    target.chapterTitleTextView = null;
    target.chapterContentTextView = null;
    target.chapterTitleSeparatorLine = null;
    target.endOfChapterSeparatorColor = null;
    target.nextChTitleTextView = null;
    target.continueReadingTextView = null;
    target.nextChapterSeparatorView = null;
    target.endOfStorySeparatorView = null;
    target.finishedReadingTextView = null;
    target.discoverSimilarStoriesTextView = null;
    target.start_of_ch_shadow = null;
    target.end_of_chapter_tv = null;
    target.likesText = null;
    target.commentsText = null;
    target.followText = null;
    target.shareText = null;
    target.nlikesText = null;
    target.ncommentsText = null;
    target.nfollowText = null;
    target.nshareText = null;
    target.bottomChapterBar = null;
    target.bottomChapterBarNightMode = null;
    target.parentLayout = null;
    target.chapterContentLayout = null;
    target.parentScrollView = null;
    target.similarStoriesRecyclerView = null;
    target.endOfStoryDetailsContainer = null;
    target.nextChapterDetailsContainer = null;
    target.progressWindow = null;
  }
}
