/*
 * Indexes one Story's chapters for reading navigation and turns its metadata into display strings.
 * initChaptersMap keys every chapter as "serverId_device" and picks out the current chapter.
 * orderChapterList then walks from the story's first-chapter refs along each chapter's next refs,
 * giving order numbers 1..n. That walk reads chaptersMap, so the two always run in this order, in
 * both constructors and after each update. The current chapter is tracked by id and device, and
 * next and previous are looked up through its refs. The statistics, date and reading-time getters
 * format values through Android string resources.
 */
package com.elbetra.sweekandroid.ui.managers;

import android.content.Context;

import com.elbetra.sweekandroid.R;
import com.elbetra.sweekandroid.datamodels.Chapter;
import com.elbetra.sweekandroid.datamodels.Statistic;
import com.elbetra.sweekandroid.datamodels.Story;
import com.elbetra.sweekandroid.datamodels.StoryMetadata;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class StoryManager
{
	public static final String STORY_KEY = "STORY_KEY";

	public static final String STORY_ID_KEY = "STORY_ID_KEY";

	public static final String STORY_DEVICE_KEY = "STORY_DEVICE_KEY";

	public static final String CURRENT_CHAPTER_ID_KEY = "CURRENT_CHAPTER_ID_KEY";

	public static final String CURRENT_CHAPTER_DEVICE_KEY = "CURRENT_CHAPTER_DEVICE_KEY";

	public static final String LINK_STORY_ID_KEY = "LINK_STORY_ID_KEY";

	public static final String LINK_STORY_DEV_KEY = "LINK_STORY_DEV_KEY";

	public static final String IS_EDIT_KEY = "IS_EDIT_KEY";

	public static final String CHAPTER_KEY = "CHAPTER_KEY";

	private static final String READ_TIME_H_OR_M_FORMAT = "%d%s";

	private static final String READ_TIME_HM_FORMAT = "%d%s %d%s";

	private static final DateFormat DEVICE_DATE_FORMAT = DateFormat.getDateInstance();

	/**
	 * -1 here and in currentChapterDevice means no chapter is chosen yet; both values are matched
	 * against chapters in initChaptersMap.
	 */
	private int currentChapterId = -1;

	private long currentChapterDevice = -1;

	private Chapter currentChapter;

	private Statistic statistic;

	private StoryMetadata storyMetadata;

	private Story story;

	private String storyName;

	private int noOfChapters;

	private Map<String, Chapter> chaptersMap;

	/**
	 * Keys run from 1 upward in reading order, filled by createOrderedChaptersMap.
	 */
	private Map<Integer, Chapter> orderedChapterList = new HashMap<>();

	public StoryManager(Story story)
	{
		this.story = story;
		if (story.getFirstChapterIdRef() != null)
		{
			currentChapterId = story.getFirstChapterIdRef();
		}
		if (story.getFirstChapterDeviceRef() != null)
		{
			currentChapterDevice = story.getFirstChapterDeviceRef();
		}
		if (story.getStoryMetadata() != null)
		{
			storyMetadata = story.getStoryMetadata();
			storyName = story.getStoryMetadata().getTitle();
			statistic = story.getStoryMetadata().getStatistics();
		}
		initChaptersMap();
		orderChapterList();
	}

	public StoryManager(Story story, int currentChapterId, long currentChapterDevice)
	{
		this.story = story;
		this.currentChapterId = currentChapterId;
		this.currentChapterDevice = currentChapterDevice;
		if (story.getStoryMetadata() != null)
		{
			storyMetadata = story.getStoryMetadata();
			statistic = story.getStoryMetadata().getStatistics();
			storyName = story.getStoryMetadata().getTitle();
		}
		initChaptersMap();
		orderChapterList();
	}

	public Chapter getNextChapter()
	{
		// A null or -1 next id marks the end of the chain. A ref that points to a chapter not in
		// the map also gives null.
		if (currentChapter != null && currentChapter.getNextChapterIdRef() != null && currentChapter.getNextChapterIdRef() != -1)
		{
			return chaptersMap.get(currentChapter.getNextChapterIdRef() + "_" + currentChapter.getNextChapterDeviceRef());
		}
		return null;
	}

	public Chapter getPreviousChapter()
	{
		if (currentChapter != null && currentChapter.getPreviousChapterIdRef() != null && currentChapter.getPreviousChapterIdRef() != -1)
		{
			return chaptersMap.get(currentChapter.getPreviousChapterIdRef() + "_" + currentChapter.getPreviousChapterDeviceRef());
		}
		return null;
	}

	public boolean hasNextChapter()
	{
		return getNextChapter() != null;
	}

	public boolean hasPreviousChapter()
	{
		return getPreviousChapter() != null;
	}

	/** The chapters in reading order, keyed "id_device". */
	public Map<String, Chapter> getOrderedChaptersMap()
	{
		Map<String, Chapter> orderedChaptersMap = new LinkedHashMap<>();
		// Reads keys 1..size in turn, which holds because createOrderedChaptersMap fills them with
		// no gaps.
		for (int order = 1; order <= orderedChapterList.size(); order++)
		{
			Chapter chapter = orderedChapterList.get(order);
			orderedChaptersMap.put(chapter.getServerId() + "_" + chapter.getDevice(), chapter);
		}
		return orderedChaptersMap;
	}

	public void updateStory(Story story)
	{
		this.story = story;
		initChaptersMap();
		// Cleared so that order entries from a longer earlier chain do not outlive the new one.
		orderedChapterList.clear();
		orderChapterList();
	}

	public Chapter getCurrentChapter()
	{
		return currentChapter;
	}

	public int getFirstChapterId()
	{
		return story.getFirstChapterIdRef() != null ? story.getFirstChapterIdRef() : -1;
	}

	public void setCurrentChapter(int chapterId, long currentChapterDevice)
	{
		this.currentChapterId = chapterId;
		this.currentChapterDevice = currentChapterDevice;
		currentChapter = chaptersMap.get(chapterId + "_" + currentChapterDevice);
	}

	public List<Chapter> getChapters()
	{
		return story.getChapterList();
	}

	public String getStoryName()
	{
		return storyName;
	}

	public String getAuthorName(Context context)
	{
		String authorName = context.getString(R.string.author_not_defined);
		if (storyMetadata != null && storyMetadata.getProfile() != null && storyMetadata.getProfile().getFullname() != null)
		{
			authorName = storyMetadata.getProfile().getFullname();
		}
		return authorName;
	}

	public String getStoryDescription()
	{
		if (storyMetadata == null)
		{
			return "";
		}
		return story.getStoryMetadata().getDescription();
	}

	public Story getStory()
	{
		return story;
	}

	public int getStoryId()
	{
		return story.getServerId();
	}

	public int getNoOfChapters()
	{
		return noOfChapters;
	}

	private void initChaptersMap()
	{
		chaptersMap = new HashMap<>();
		List<Chapter> chapterList = story.getChapterList();
		if (chapterList != null)
		{
			for (Chapter chapter : chapterList)
			{
				// Only a match on both id and device sets currentChapter; otherwise it keeps
				// whatever value it had before.
				if (chapter.getServerId() == currentChapterId && chapter.getDevice() == currentChapterDevice)
				{
					currentChapter = chapter;
				}
				chaptersMap.put(chapter.getServerId() + "_" + chapter.getDevice(), chapter);
			}
			// Counts every chapter in the list, including any that the ordering walk does not
			// reach.
			noOfChapters = chapterList.size();
		}
	}

	private void orderChapterList()
	{
		if (story.getChapterList() != null && !story.getChapterList().isEmpty())
		{
			// Missing refs become -1, which builds a key such as "-1_-1"; if nothing is stored
			// under it, no order is built.
			Integer firstChapterId = story.getFirstChapterIdRef() != null ? story.getFirstChapterIdRef() : -1;
			long l = (story.getFirstChapterDeviceRef() != null) ? story.getFirstChapterDeviceRef() : -1;
			Chapter chapter = chaptersMap.get(firstChapterId + "_" + l);
			createOrderedChaptersMap(1, chapter);
		}
	}

	/**
	 * Recursive, one call per chapter. It stops at a missing chapter or at a null or -1 next id,
	 * and it also writes the order number back into each chapter.
	 */
	private void createOrderedChaptersMap(int order, Chapter chapter)
	{
		if (chapter != null)
		{
			orderedChapterList.put(order, chapter);
			chapter.setOrderNo(order);
			if (chapter.getNextChapterIdRef() != null && chapter.getNextChapterIdRef() != -1)
			{
				createOrderedChaptersMap(order + 1, chaptersMap.get(chapter.getNextChapterIdRef() + "_" + chapter.getNextChapterDeviceRef()));
			}
		}
	}

	public Chapter getStoryLastChapter()
	{
		Chapter storyLastChapter;
		if (orderedChapterList != null && !orderedChapterList.isEmpty())
		{
			// The last order number equals the map's size because the keys are 1..n, so for three
			// ordered chapters it reads key 3.
			storyLastChapter = orderedChapterList.get(orderedChapterList.size());
			if (storyLastChapter != null)
			{
				return storyLastChapter;
			}
		}
		return null;
	}

	public String getChapterTitleForId(int serverId, long device)
	{
		if (chaptersMap != null && !chaptersMap.isEmpty() && chaptersMap.get(serverId + "_" + device) != null)
		{
			return chaptersMap.get(serverId + "_" + device).getTitle();
		}
		return null;
	}

	public StoryMetadata getStoryMetadata()
	{
		return storyMetadata;
	}

	public String getNrOfReads(Context context)
	{
		if (context != null)
		{
			if (statistic != null)
			{
				// Exactly 1 uses the singular string; any other count goes into the plural format.
				// With no statistics it shows 0, and with no context it returns an empty string.
				// The three getters below follow the same pattern.
				return statistic.getNrOfReads() == 1 ? context.getString(R.string.one_read_text) :
						String.format(context.getString(R.string.nr_of_reads_text), statistic.getNrOfReads());
			}
			else
			{
				return String.format(context.getString(R.string.nr_of_reads_text), 0);
			}
		}
		return "";
	}

	public String getNrOfLikes(Context context)
	{
		if (context != null)
		{
			if (statistic != null)
			{
				return statistic.getNrOfTU() == 1 ? context.getString(R.string.one_like_text) :
						String.format(context.getString(R.string.nr_of_likes_text), statistic.getNrOfTU());
			}
			else
			{
				return String.format(context.getString(R.string.nr_of_likes_text), 0);
			}
		}
		return "";
	}

	public String getNrOfComments(Context context)
	{
		if (context != null)
		{
			if (statistic != null)
			{
				return statistic.getNrOfComments() == 1 ? context.getString(R.string.one_comment_text) :
						String.format(context.getString(R.string.nr_of_comments_text), statistic.getNrOfComments());
			}
			else
			{
				return String.format(context.getString(R.string.nr_of_comments_text), 0);
			}
		}
		return "";
	}

	public String getNrOfFollowers(Context context)
	{
		if (context != null)
		{
			if (statistic != null)
			{
				return statistic.getNrOfFollowers() == 1 ? context.getString(R.string.one_follower_text) :
						String.format(context.getString(R.string.nr_of_followers_text), statistic.getNrOfFollowers());
			}
			else
			{
				return String.format(context.getString(R.string.nr_of_followers_text), 0);
			}
		}
		return "";
	}

	public boolean isStoryCompleted()
	{
		return story.getIsFinished() == 1;
	}

	public String getCompletedDate(Context context)
	{
		// Metadata times are used only when story is null; otherwise the story's created time is
		// formatted in the device's default date style.
		return story != null ?
				String.format(context.getString(R.string.completed_date_text), DEVICE_DATE_FORMAT.format(new Date(story.getCreatedTime()))) :
				String.format(context.getString(R.string.completed_date_text), DEVICE_DATE_FORMAT.format(new Date(storyMetadata.getCreatedTime())));
	}

	public String getLastModifiedDate(Context context)
	{
		// A modified time of 0 or less falls back to the created time.
		return story != null ? String.format(context.getString(R.string.updated_date_text), DEVICE_DATE_FORMAT.format(new Date(story
				.getModifiedTime() > 0 ? story.getModifiedTime() : story.getCreatedTime()))) :
				String.format(context.getString(R.string.updated_date_text), DEVICE_DATE_FORMAT.format(new Date(storyMetadata.getModifiedTime() > 0 ?
						storyMetadata.getModifiedTime() : storyMetadata.getCreatedTime())));
	}

	public String getReadingTime(Context context)
	{
		String displayedTime = null;
		if (statistic != null)
		{
			// Minutes, for example: 135 gives hours 2 and remainder 15, so "2" plus the hours
			// string, a space, then "15" plus the minutes string. 120 gives only "2" with hours,
			// and 45 gives "45" with minutes. A value of 0, or no statistics, returns null.
			int timeInMinutes = statistic.getReadingTime();
			if (timeInMinutes != 0)
			{
				if (timeInMinutes > 59)
				{
					int timeInHours = (int) Math.floor(timeInMinutes/60);
					int remainingMinutes = timeInMinutes % 60;
					if (remainingMinutes == 0)
					{
						displayedTime = String.format(Locale.getDefault(), READ_TIME_H_OR_M_FORMAT, timeInHours, context.getString(R.string.read_time_hours));
					}
					else
					{
						displayedTime = String.format(Locale.getDefault(), READ_TIME_HM_FORMAT, timeInHours, context.getString(R.string.read_time_hours),
								remainingMinutes, context.getString(R.string.read_time_minutes));
					}
				}
				else
				{
					displayedTime = String.format(Locale.getDefault(), READ_TIME_H_OR_M_FORMAT, timeInMinutes, context.getString(R.string.read_time_minutes));
				}
			}
		}
		return displayedTime;
	}

	public void updateListOfChapters(Chapter chapter)
	{
		List<Chapter> chapters = story.getChapterList();
		// For an empty story, the new chapter becomes the first and only chapter, and the
		// first-chapter refs point at it.
		if (chapters == null || chapters.isEmpty())
		{
			chapters = new ArrayList<>();
			chapters.add(chapter);
			story.setChapters(chapters);
			story.setFirstChapterIdRef(chapter.getServerId());
			story.setFirstChapterDeviceRef(chapter.getDevice());
			currentChapterId = chapter.getServerId();
		}
		else
		{
			// Otherwise the chapter is appended after the last chapter in reading order, linking
			// next and previous refs both ways. If that last chapter has the same server id, the
			// method returns early and nothing is rebuilt. If there is no ordered chapter, nothing
			// is added.
			Chapter prev = getStoryLastChapter();
			if (prev != null)
			{
				if (prev.getServerId() == chapter.getServerId())
				{
					return;
				}
				for (Chapter existingChapter : chapters)
				{
					// Chapters are matched by server id alone here, not by id and device.
					if (existingChapter.getServerId() == prev.getServerId())
					{
						existingChapter.setNextChapterDeviceRef(chapter.getDevice());
						existingChapter.setNextChapterIdRef(chapter.getServerId());
						chapter.setPreviousChapterIdRef(existingChapter.getServerId());
						chapter.setPreviousChapterDeviceRef(existingChapter.getDevice());
					}
				}
				chapters.add(chapter);
				story.setChapters(chapters);
			}
		}
		// Rebuilds the key map and the order so the new chapter can be found through next refs and
		// getStoryLastChapter.
		initChaptersMap();
		orderChapterList();
	}
}
