/*
 * Caps how many instances of each of eight screen types stay open, by handing each new instance a
 * key and asking the oldest to close once more than three are live. For each type a static counter
 * supplies ascending keys and a TreeMap holds the keys still live. increaseScreenInstances adds a
 * key, checks the limit and may post a FinishActivityEvent on the default EventBus naming the
 * smallest key. decreaseScreenInstances removes a key; a key that is never passed back stays in
 * its map and keeps counting toward the limit. All state is static and shared by every caller in
 * the process.
 */
package com.elbetra.sweekandroid.utils;

import com.elbetra.sweekandroid.eventbus.FinishActivityEvent;

import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;

public class ActivityUtils {

    /**
     * Screen-type codes for both public methods and for the posted events; an unknown code makes
     * increaseScreenInstances return 0 and decreaseScreenInstances do nothing.
     */
    public static final int STORY_COVER_SCREEN_TYPE = 1;
    public static final int READING_SCREEN_TYPE = 2;
    public static final int PROFILE_LIST_SCREEN_TYPE = 3;
    public static final int VIEW_PROFILE_SCREEN_TYPE = 4;
    public static final int TAG_STORIES_SCREEN_TYPE = 5;
    public static final int TOC_SCREEN_TYPE = 6;
    public static final int PROFILE_FOLLOWERS_SCREEN_TYPE = 7;
    public static final int PROFILE_FOLLOWING_SCREEN_TYPE = 8;

    /**
     * Maximum live instances per type; the checks compare with >, so the fourth live key is the
     * first to trigger a finish request.
     */
    private static final int SAME_SCREEN_LIMIT = 3;

    /**
     * Last key issued per type; each starts at 0 and is only incremented, so the first key is 1
     * and keys are not reused before the int range wraps.
     */
    private static int storyCoverScreenCount, readingScreenCount, profileListScreenCount,
            viewProfileScreenCount, tagStoriesScreenCount, tocScreenCount,
            profileFollowersScreenCount, profileFollowingScreenCount;

    // Limit to 3 story cover instances
    private static TreeMap<Integer, Integer> storyCoverScreenIndexList = new TreeMap<>();
    // Limit to 3 reading activity instances
    private static TreeMap<Integer, Integer> readingScreenIndexList = new TreeMap<>();
    // Limit to 3 profile list activity instances
    private static TreeMap<Integer, Integer> profileListScreenIndexList = new TreeMap<>();
    // Limit to 3 view profile activity instances
    private static TreeMap<Integer, Integer> viewProfileScreenIndexList = new TreeMap<>();
    // Limit to 3 tag stories activity instances
    private static TreeMap<Integer, Integer> tagStoriesScreenIndexList = new TreeMap<>();
    // Limit to 3 TOC activity instances
    private static TreeMap<Integer, Integer> tocScreenIndexList = new TreeMap<>();
    // Limit to 3 Followers activity instances
    private static TreeMap<Integer, Integer> profileFollowersScreenIndexList = new TreeMap<>();
    // Limit to 3 Following activity instances
    private static TreeMap<Integer, Integer> profileFollowingScreenIndexList = new TreeMap<>();



    // Increase Instances
    public static int increaseScreenInstances(int screenType) {
        // Returns the new instance's key, which the caller passes back later to
        // decreaseScreenInstances with the same screen type; any finish event for the oldest key
        // is posted before this returns.
        switch (screenType) {
            case STORY_COVER_SCREEN_TYPE:
                return increaseStoryCoverScreenCount();
            case READING_SCREEN_TYPE:
                return increaseReadingScreenCount();
            case PROFILE_LIST_SCREEN_TYPE:
                return increaseProfileListScreenCount();
            case VIEW_PROFILE_SCREEN_TYPE:
                return increaseViewProfileScreenCount();
            case TAG_STORIES_SCREEN_TYPE:
                return increaseTagStoriesScreenCount();
            case TOC_SCREEN_TYPE:
                return increaseTocScreenCount();
            case PROFILE_FOLLOWERS_SCREEN_TYPE:
                return increaseProfileFollowersScreenCount();
            case PROFILE_FOLLOWING_SCREEN_TYPE:
                return increaseProfileFollowingScreenCount();
            default:
                // 0 never names a real key, since counters increment before use, so it marks an
                // unrecognised type.
                return 0;
        }
    }

    // Decrease Instances
    public static void decreaseScreenInstances(int screenType, int instanceKey) {
        // Removing a key frees a slot, so later increases for that type post no event while three
        // or fewer keys are live.
        switch (screenType) {
            case STORY_COVER_SCREEN_TYPE:
                decreaseStoryCoverScreenCount(instanceKey);
                break;
            case READING_SCREEN_TYPE:
                decreaseReadingScreenCount(instanceKey);
                break;
            case PROFILE_LIST_SCREEN_TYPE:
                decreaseProfileListScreenCount(instanceKey);
                break;
            case VIEW_PROFILE_SCREEN_TYPE:
                decreaseViewProfileScreenCount(instanceKey);
                break;
            case TAG_STORIES_SCREEN_TYPE:
                decreaseTagStoriesScreenCount(instanceKey);
                break;
            case TOC_SCREEN_TYPE:
                decreaseTocScreenCount(instanceKey);
                break;
            case PROFILE_FOLLOWERS_SCREEN_TYPE:
                decreaseProfileFollowersScreenCount(instanceKey);
                break;
            case PROFILE_FOLLOWING_SCREEN_TYPE:
                decreaseProfileFollowingScreenCount(instanceKey);
                break;
        }
    }



    // Increase Counts
    private static int increaseStoryCoverScreenCount() {
        // Worked case: with keys 1, 2 and 3 live, a new instance gets key 4, the map holds four
        // keys, the check finds more than three and an event for key 1 is posted. The new key is
        // stored before the check, so it counts toward the limit but, being the largest, is never
        // the one chosen. The stored value is the map size before insertion.
        storyCoverScreenCount++;
        storyCoverScreenIndexList.put(storyCoverScreenCount, storyCoverScreenIndexList.size());
        checkStoryCoverScreenInstances();
        return storyCoverScreenCount;
    }

    /**
     * Same steps as the story cover version, on the reading counter and map.
     */
    private static int increaseReadingScreenCount() {
        readingScreenCount++;
        readingScreenIndexList.put(readingScreenCount, readingScreenIndexList.size());
        checkReadingScreenInstances();
        return readingScreenCount;
    }

    private static int increaseProfileListScreenCount() {
        profileListScreenCount++;
        profileListScreenIndexList.put(profileListScreenCount, profileListScreenIndexList.size());
        checkProfileListScreenInstances();
        return profileListScreenCount;
    }

    private static int increaseViewProfileScreenCount() {
        viewProfileScreenCount++;
        viewProfileScreenIndexList.put(viewProfileScreenCount, viewProfileScreenIndexList.size());
        checkViewProfileScreenInstances();
        return viewProfileScreenCount;
    }

    private static int increaseTagStoriesScreenCount() {
        tagStoriesScreenCount++;
        tagStoriesScreenIndexList.put(tagStoriesScreenCount, tagStoriesScreenIndexList.size());
        checkTagStoriesScreenInstances();
        return tagStoriesScreenCount;
    }

    private static int increaseTocScreenCount() {
        tocScreenCount++;
        tocScreenIndexList.put(tocScreenCount, tocScreenIndexList.size());
        checkTocScreenInstances();
        return tocScreenCount;
    }

    private static int increaseProfileFollowersScreenCount() {
        profileFollowersScreenCount++;
        profileFollowersScreenIndexList.put(profileFollowersScreenCount, profileFollowersScreenIndexList.size());
        checkProfileFollowersScreenInstances();
        return profileFollowersScreenCount;
    }

    private static int increaseProfileFollowingScreenCount() {
        profileFollowingScreenCount++;
        profileFollowingScreenIndexList.put(profileFollowingScreenCount,profileFollowingScreenIndexList.size());
        checkProfileFollowingScreenInstances();
        return profileFollowingScreenCount;
    }



    // Decrease Counts
    private static void decreaseStoryCoverScreenCount(int instanceKey) {
        // Presence is tested by a non-null get, which holds for every stored key since each value
        // is a boxed size; an unknown or already removed key leaves the map unchanged, so repeated
        // calls have no effect.
        if (storyCoverScreenIndexList.size() > 0
                && storyCoverScreenIndexList.get(instanceKey) != null) {
            // Only the entry goes; the counter keeps its value so later keys stay larger than any
            // key already issued.
            storyCoverScreenIndexList.remove(instanceKey);
        }
    }

    private static void decreaseReadingScreenCount(int instanceKey) {
        if (readingScreenIndexList.size() > 0
                && readingScreenIndexList.get(instanceKey) != null) {
            readingScreenIndexList.remove(instanceKey);
        }
    }

    private static void decreaseProfileListScreenCount(int instanceKey) {
        if (profileListScreenIndexList.size() > 0
                && profileListScreenIndexList.get(instanceKey) != null) {
            profileListScreenIndexList.remove(instanceKey);
        }
    }

    private static void decreaseViewProfileScreenCount(int instanceKey) {
        if (viewProfileScreenIndexList.size() > 0
                && viewProfileScreenIndexList.get(instanceKey) != null) {
            viewProfileScreenIndexList.remove(instanceKey);
        }
    }

    private static void decreaseTagStoriesScreenCount(int instanceKey) {
        if (tagStoriesScreenIndexList.size() > 0
                && tagStoriesScreenIndexList.get(instanceKey) != null) {
            tagStoriesScreenIndexList.remove(instanceKey);
        }
    }

    private static void decreaseTocScreenCount(int instanceKey) {
        if (tocScreenIndexList.size() > 0
                && tocScreenIndexList.get(instanceKey) != null) {
            tocScreenIndexList.remove(instanceKey);
        }
    }

    private static void decreaseProfileFollowersScreenCount(int instanceKey) {
        if (profileFollowersScreenIndexList.size() > 0
                && profileFollowersScreenIndexList.get(instanceKey) != null) {
            profileFollowersScreenIndexList.remove(instanceKey);
        }
    }

    private static void decreaseProfileFollowingScreenCount(int instanceKey) {
        if (profileFollowingScreenIndexList.size() > 0
                && profileFollowingScreenIndexList.get(instanceKey) != null) {
            profileFollowingScreenIndexList.remove(instanceKey);
        }
    }

    private static void checkStoryCoverScreenInstances() {
        // The oldest key is not removed here; it stays until its owner calls decrease, so with
        // keys 1 to 4 live, another increase before then makes key 5, a map of five keys, and a
        // second event for key 1.
        if (storyCoverScreenIndexList.size() > SAME_SCREEN_LIMIT) {
            finishActivity(STORY_COVER_SCREEN_TYPE);
        }
    }

    private static void checkReadingScreenInstances() {
        if (readingScreenIndexList.size() > SAME_SCREEN_LIMIT) {
            finishActivity(READING_SCREEN_TYPE);
        }
    }

    private static void checkProfileListScreenInstances() {
        if (profileListScreenIndexList.size() > SAME_SCREEN_LIMIT) {
            finishActivity(PROFILE_LIST_SCREEN_TYPE);
        }
    }

    private static void checkViewProfileScreenInstances() {
        if (viewProfileScreenIndexList.size() > SAME_SCREEN_LIMIT) {
            finishActivity(VIEW_PROFILE_SCREEN_TYPE);
        }
    }

    private static void checkTagStoriesScreenInstances() {
        if (tagStoriesScreenIndexList.size() > SAME_SCREEN_LIMIT) {
            finishActivity(TAG_STORIES_SCREEN_TYPE);
        }
    }

    private static void checkTocScreenInstances() {
        if (tocScreenIndexList.size() > SAME_SCREEN_LIMIT) {
            finishActivity(TOC_SCREEN_TYPE);
        }
    }

    private static void checkProfileFollowersScreenInstances() {
        if (profileFollowersScreenIndexList.size() > SAME_SCREEN_LIMIT) {
            finishActivity(PROFILE_FOLLOWERS_SCREEN_TYPE);
        }
    }

    /**
     * Each type's map is tested on its own, so every type can hold three live keys without any
     * event, whatever the other types hold.
     */
    private static void checkProfileFollowingScreenInstances() {
        if (profileFollowingScreenIndexList.size() > SAME_SCREEN_LIMIT) {
            finishActivity(PROFILE_FOLLOWING_SCREEN_TYPE);
        }
    }

    private static void finishActivity(int screenType) {
        // Each case reads the smallest key in its map, the earliest issued among those still live;
        // the map is not empty here because callers only arrive with more than three entries.
        switch (screenType) {
            case STORY_COVER_SCREEN_TYPE:
                // The event names the key together with the screen type, since every type's keys
                // start at 1 and overlap across types.
                EventBus.getDefault().post(new FinishActivityEvent(storyCoverScreenIndexList.firstKey(), STORY_COVER_SCREEN_TYPE));
                break;
            case READING_SCREEN_TYPE:
                EventBus.getDefault().post(new FinishActivityEvent(readingScreenIndexList.firstKey(), READING_SCREEN_TYPE));
                break;
            case PROFILE_LIST_SCREEN_TYPE:
                EventBus.getDefault().post(new FinishActivityEvent(profileListScreenIndexList.firstKey(), PROFILE_LIST_SCREEN_TYPE));
                break;
            case VIEW_PROFILE_SCREEN_TYPE:
                EventBus.getDefault().post(new FinishActivityEvent(viewProfileScreenIndexList.firstKey(), VIEW_PROFILE_SCREEN_TYPE));
                break;
            case TAG_STORIES_SCREEN_TYPE:
                EventBus.getDefault().post(new FinishActivityEvent(tagStoriesScreenIndexList.firstKey(), TAG_STORIES_SCREEN_TYPE));
                break;
            case TOC_SCREEN_TYPE:
                // A TreeMap's key-set iterator starts at the lowest key, so this picks the same
                // key that firstKey gives in the cases above.
                EventBus.getDefault().post(new FinishActivityEvent(tocScreenIndexList.keySet().iterator().next(), TOC_SCREEN_TYPE));
                break;
            case PROFILE_FOLLOWERS_SCREEN_TYPE:
                EventBus.getDefault().post(new FinishActivityEvent(profileFollowersScreenIndexList.keySet().iterator().next(), PROFILE_FOLLOWERS_SCREEN_TYPE));
                break;
            case PROFILE_FOLLOWING_SCREEN_TYPE:
                EventBus.getDefault().post(new FinishActivityEvent(profileFollowingScreenIndexList.keySet().iterator().next(), PROFILE_FOLLOWING_SCREEN_TYPE));
                break;
        }
    }


}
