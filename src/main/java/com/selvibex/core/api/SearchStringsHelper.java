/*
 * Parses one JSON reply holding three arrays, tag groups at index 0, group lines at 1 and tags at
 * 2, and answers search lookups from them. The constructor does all the parsing, and the group
 * lines also build a map from tag id to group id. getTagList builds the rows offered for search,
 * and findAllLinkedTags turns a chosen row back into tags, resolving a group through its lines.
 * Parse failures are logged rather than thrown and leave the affected lists null, which getTagList
 * and the group lookups treat as empty.
 */
package com.selvibex.core.api;

import android.util.Log;

import com.selvibex.core.entities.SearchTagItem;
import com.selvibex.core.entities.TagGroupItem;
import com.selvibex.core.entities.TagGroupLineItem;
import com.selvibex.core.entities.TagItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchStringsHelper {

	private static final String TAG_PROPERTY = "tag";
	private static final String ID = "id";
	private static final String QUERY = "query";
	private static final String UPDATED_AT = "updated_at";
	private static final String WEIGHT = "weight";
	private static final String LIVE = "live";
	private static final String LABEL = "label";
	private static final String CREATED_AT = "created_at";

	private static final String TAG_GROUP_PROPERTY = "tag_group";
	private static final String TAG_GROUP_ID = "tag_group_id";
	private static final String TAG_ID = "tag_id";
	private static final String TAG_GROUP_LINE_PROPERTY = "tag_group_line";

	private JSONArray root;
	private List<TagItem> tagList;
	private List<TagGroupItem> tagGroupList;
	private List<TagGroupLineItem> tagGroupLineList;
	/**
	 * Filled by setTagGroupMap; stays null when initLists fails before reaching it.
	 */
	private Map<Integer, Integer> tagGroupMap;

	public SearchStringsHelper(String queryString) {
		// Order matters: initLists reads the root that initRoot sets.
		initRoot(queryString);
		initLists();
	}

	public Map<Integer, Integer> getTagGroupMap() {
		return tagGroupMap;
	}

	public List<TagGroupItem> getTagGroupList() {
		return tagGroupList;
	}

	public List<TagGroupLineItem> getTagGroupLineList() {
		return tagGroupLineList;
	}

	/**
	 * A group row yields the tags of its lines in line order, with ids that match no tag left out;
	 * any other row yields its single tag.
	 */
	public List<TagItem> findAllLinkedTags(SearchTagItem searchRow) {
		List<TagItem> linkedTags = new ArrayList<TagItem>();
		if (searchRow.isTagGroup()) {
			List<TagItem> tags = getTagsInGroups(searchRow.getTagGroupItem());
			linkedTags.addAll(tags);
		} else {
			linkedTags.add(searchRow.getTagItem());
		}
		return linkedTags;
	}

	/**
	 * Live tags are always listed. A tag that is not live is listed only when some group line
	 * refers to it. Live groups come after all tags. With no parsed tags the result is empty,
	 * groups included; with no parsed groups only tags are listed.
	 */
	public List<SearchTagItem> getTagList() {
		List<SearchTagItem> resultsList = new ArrayList<SearchTagItem>();
		if (tagList != null) {
			for (TagItem tag : tagList) {
				if (tag != null) {
					if (tag.isLive()) {
						resultsList.add(new SearchTagItem(tag));
					} else {
						// The map is not null here: tagList and the map are set in the same try
						// after all three arrays were read, and getTags catches its own errors.
						Integer groupId = getTagGroupMap().get(tag.getId());
						if (groupId != null) {
							resultsList.add(new SearchTagItem(tag));
						}
					}
				}
			}
			if (tagGroupList != null) {
				for (TagGroupItem tagGroup : tagGroupList) {
					if (tagGroup != null && tagGroup.isLive()) {
						resultsList.add(new SearchTagItem(tagGroup));
					}
				}
			}
		}
		return resultsList;
	}

	/**
	 * Maps tag id to group id. When a tag is in several groups, the last line read wins. With no
	 * parsed lines the map is empty.
	 */
	private Map<Integer, Integer> setTagGroupMap(
			List<TagGroupLineItem> tagGroupLineList) {
		// Assigns the field itself; initLists ignores the return value.
		tagGroupMap = new HashMap<Integer, Integer>();
		if (tagGroupLineList != null) {
			for (TagGroupLineItem row : tagGroupLineList) {
				tagGroupMap.put(row.getTagId(), row.getTagGroupId());
			}
		}
		return tagGroupMap;
	}

	private List<Integer> getTagIdsInGroup(TagGroupItem selectedGroupTag) {
		List<Integer> tagIds = new ArrayList<Integer>();
		// Scans every line; repeated lines give repeated ids. With no parsed lines there are none.
		if (tagGroupLineList != null) {
			for (TagGroupLineItem tagGroupLineRow : tagGroupLineList) {
				if (tagGroupLineRow.getTagGroupId() == selectedGroupTag.getId()) {
					tagIds.add(tagGroupLineRow.getTagId());
				}
			}
		}
		return tagIds;
	}

	private List<TagItem> getTagsInGroups(TagGroupItem selectedGroupTag) {
		List<TagItem> tagsList = new ArrayList<TagItem>();
		List<Integer> tagIds = getTagIdsInGroup(selectedGroupTag);
		for (Integer tagId : tagIds) {
			TagItem tag = findTagById(tagId);
			if (tag != null) {
				tagsList.add(tag);
			}
		}
		return tagsList;
	}

	private TagItem findTagById(Integer tagId) {
		TagItem foundedTag = null;
		// Linear scan that returns the first tag with this id, or null when none matches.
		for (TagItem tag : tagList) {
			if (tag.getId() == tagId) {
				foundedTag = tag;
				break;
			}
		}
		return foundedTag;
	}

	private void initRoot(String queryString) {
		try {
			// On a parse failure root stays null; the error is only logged.
			root = new JSONArray(queryString);
		} catch (JSONException e) {
			Log.e("SearchStringHelper",
					String.format("creating root: %s", e.toString()));
		}
	}

	private JSONArray getRoot() {
		return root;
	}

	private void initLists() {
		try {
			// All three arrays are fetched before any parsing, so a reply with fewer than three
			// leaves every list and the map null.
			JSONArray tagGroupJSONArray = getRoot().getJSONArray(0);
			JSONArray tagGroupLineJSONArray = getRoot().getJSONArray(1);
			JSONArray tagJSONArray = getRoot().getJSONArray(2);

			// Each parser catches its own errors, so a bad tag array does not undo groups or lines
			// already parsed.
			tagGroupList = getTagGroups(tagGroupJSONArray);
			tagGroupLineList = getTagGroupLines(tagGroupLineJSONArray);
			tagList = getTags(tagJSONArray);
			setTagGroupMap(tagGroupLineList);

		} catch (JSONException e) {
			Log.e("Search strings helper",
					String.format(
							"error while initializing search string : %s",
							e.toString()));
		}
	}

	/**
	 * A single malformed entry makes the whole list null rather than being skipped;
	 * getTagGroupLines and getTags follow the same rule.
	 */
	private List<TagGroupItem> getTagGroups(JSONArray tagGroupList) {
		List<TagGroupItem> list = new ArrayList<TagGroupItem>();
		try {
			int count = tagGroupList.length();
			for (int i = 0; i < count; i++) {
				JSONObject tagGroupInfo = tagGroupList.getJSONObject(i)
						.getJSONObject(TAG_GROUP_PROPERTY);
				TagGroupItem tagGroupItem = new TagGroupItem();
				tagGroupItem.setId(tagGroupInfo.getInt(ID));
				tagGroupItem.setUpdateAt(tagGroupInfo.getString(UPDATED_AT));
				tagGroupItem.setWeight(tagGroupInfo.getInt(WEIGHT));
				tagGroupItem.setLive(tagGroupInfo.getBoolean(LIVE));
				tagGroupItem.setLabel(tagGroupInfo.getString(LABEL));
				tagGroupItem.setCreatedAt(tagGroupInfo.getString(CREATED_AT));
				list.add(tagGroupItem);
			}
		} catch (JSONException e) {
			Log.e(TAG_GROUP_PROPERTY, "error occurs while parsing json object");
			list = null;
		}
		return list;
	}

	private List<TagGroupLineItem> getTagGroupLines(JSONArray tagGroupLineList) {
		List<TagGroupLineItem> list = new ArrayList<TagGroupLineItem>();
		try {
			int count = tagGroupLineList.length();
			for (int i = 0; i < count; i++) {
				// Each line sits in an object under tag_group_line; its tag_id and tag_group_id
				// feed both the map and the group lookups.
				JSONObject tagGroupInfo = tagGroupLineList.getJSONObject(i)
						.getJSONObject(TAG_GROUP_LINE_PROPERTY);
				TagGroupLineItem tagGroupLineItem = new TagGroupLineItem();
				tagGroupLineItem.setId(tagGroupInfo.getInt(ID));
				tagGroupLineItem.setTagId(tagGroupInfo.getInt(TAG_ID));
				tagGroupLineItem.setTagGroupId(tagGroupInfo
						.getInt(TAG_GROUP_ID));
				tagGroupLineItem.setUpdateAt(tagGroupInfo.getString(UPDATED_AT));
				tagGroupLineItem.setCreatedAt(tagGroupInfo
						.getString(CREATED_AT));
				list.add(tagGroupLineItem);
			}
		} catch (JSONException e) {
			Log.e("tag_group line",
					"error occurs while parsing json object");
			list = null;
		}
		return list;
	}

	private List<TagItem> getTags(JSONArray tagList) {
		List<TagItem> list = new ArrayList<TagItem>();
		try {
			int count = tagList.length();
			for (int i = 0; i < count; i++) {
				JSONObject tagInfo = tagList.getJSONObject(i).getJSONObject(
						TAG_PROPERTY);
				TagItem tagItem = new TagItem();
				tagItem.setId(tagInfo.getInt(ID));
				tagItem.setUpdateAt(tagInfo.getString(UPDATED_AT));
				tagItem.setWeight(tagInfo.getInt(WEIGHT));
				tagItem.setLive(tagInfo.getBoolean(LIVE));
				tagItem.setLabel(tagInfo.getString(LABEL));
				tagItem.setCreatedAt(tagInfo.getString(CREATED_AT));
				list.add(tagItem);
			}
		} catch (JSONException e) {
			Log.e(TAG_PROPERTY, "error occurs while parsing json object");
			list = null;
		}
		return list;
	}
}
