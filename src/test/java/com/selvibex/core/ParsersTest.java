/*
 * Exercises the JSON parsers for users, settings, search tags, deals and polls, the date helpers,
 * and the tag list built by SearchStringsHelper. Inputs are written with single quotes, which
 * org.json accepts. Most tests show how a parser treats a bad part: some drop only the bad entry,
 * some return an empty list or null for the whole input, and the date parser falls back across
 * formats. Tests that set the default time zone make parsed wall-clock times deterministic.
 */
package com.selvibex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selvibex.core.api.DateUtils;
import com.selvibex.core.api.JSONParserUtils;
import com.selvibex.core.api.SearchStringsHelper;
import com.selvibex.core.city.entities.BaseCityEntity;
import com.selvibex.core.entities.DealItem;
import com.selvibex.core.entities.PollItem;
import com.selvibex.core.entities.SearchTagItem;
import com.selvibex.core.entities.TagItem;
import com.selvibex.core.entities.UserItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
    /**
     * One complete offer keyed "3"; its updated_at is a UTC time, while expires_at is not a date
     * and so parses to null.
     */
    private static final String DEAL = "'3':{'name':'Deal','company':'Shop','target_url':'https://brandhost.example/d',"
            + "'banner_image_file_name':'b.png','short_details':'s','price':'1','headline':'h','details':'d',"
            + "'live':true,'offer_image_url':'u','created_at':'c','updated_at':'2026-01-02T03:04:05Z',"
            + "'expires_at':'soon'}";
    private final JSONParserUtils parser = JSONParserUtils.instance();

    @Test
    public void userNeedsEveryFieldAndOnlyItsFacebookTokenIsEncoded() {
        // The user is read only when every field is present: renaming email to mail below yields
        // null.
        String user = "{'user':{'id':'1','name':'Pat','single_access_token':'t/1','oauth_token':'o',"
                + "'oauth_secret':'s','facebook_session_secret':'','facebook_session_key':'',"
                + "'facebook_oauth_token':'a b/c','facebook_uid':'9','email':'pat@fan.example'}}";
        UserItem item = parser.getUserData(user);
        assertEquals("t/1", item.getUserCredentials());
        // Only the Facebook token is form-encoded, so the space becomes "+" and "/" becomes "%2F",
        // while the single access token keeps its "/".
        assertEquals("a+b%2Fc", item.getFacebookOauthToken());
        assertNull(parser.getUserData(user.replace("'email'", "'mail'")));
        assertNull(parser.getUserData("not json"));
    }

    @Test
    public void blockedUsersSettingsAndVersionKeepWhatWasRead() {
        assertEquals(Arrays.asList("spammer", "troll"), parser.getBlockedUsersData(
                "{'blocked_users':{'1':{'twitter_username':'spammer'},'2':{'twitter_username':'troll'}}}"));
        // An entry without twitter_username is skipped rather than failing the whole list.
        assertEquals(Arrays.asList("spammer"), parser.getBlockedUsersData(
                "{'blocked_users':{'1':{'twitter_username':'spammer'},'2':{}}}"));
        assertTrue(parser.getBlockedUsersData("{'blocked_users':{}}").isEmpty());
        // The setting "y" has no value, yet the lookup of "k" still finds the value from "x".
        assertEquals("a", parser.getSettings("{'settings':{'x':{'key':'k','value':'a'},'y':{'key':'j'}}}").get("k"));
        assertEquals("2.1", parser.getVersion("{'version':'2.1'}"));
        // A missing version gives null.
        assertNull(parser.getVersion("{}"));
    }

    @Test
    public void tagsKeepTheirNonEmptyQueriesAndStopAtANonNumericKey() {
        // Keys are read in the order written: '4' is kept, the non-numeric 'x' ends the loop, and
        // '5' after it is never reached. Inside '4', the query holding an empty string is dropped.
        List<TagItem> tags = parser.getTwitterSearchStrings("{'twitter_searches':{"
                + "'4':{'name':'Team','weight':2,'twitter_queries':{'1':{'query':'kfan'},'2':{'query':''}}},"
                + "'x':{'name':'Bad','weight':1,'twitter_queries':{}},"
                + "'5':{'name':'Later','weight':1,'twitter_queries':{}}}}");
        assertEquals(1, tags.size());
        assertEquals(4, tags.get(0).getId());
        assertEquals("Team", tags.get(0).toString());
        assertEquals(Arrays.asList("kfan"), tags.get(0).getQuery());
        // A JSON array where an object is expected gives an empty list.
        assertTrue(parser.getTwitterSearchStrings("[]").isEmpty());
    }

    @Test
    public void dealsAndPollsAreAllOrNothing() {
        String deal = DEAL;
        List<DealItem> deals = parser.getDeals("{'offers':{" + deal + "}}");
        assertEquals(3, deals.get(0).getId());
        assertEquals("https://brandhost.example/d", deals.get(0).getTargetUrl());
        // updated_at parses, and only the unreadable expires_at is left null.
        assertTrue(deals.get(0).getUpdatedAt() != null && deals.get(0).getExpiresAt() == null);
        // A second offer that lacks its other fields empties the whole result, including the valid
        // first offer.
        assertTrue(parser.getDeals("{'offers':{" + deal + ",'4':{'name':'half'}}}").isEmpty());

        List<PollItem> polls = parser.getPolls("{'polls':{'8':{'question':'Q?','updated_at':'x',"
                + "'poll_options':{'81':{'answer':'Yes','votes':2},'x':{'answer':'No','votes':1}}}}}");
        assertEquals(8, polls.get(0).getId());
        assertNull(polls.get(0).getPollOptions());
        assertTrue(parser.getPolls("{'polls':[]}").isEmpty());
    }

    @Test
    public void emptyObjectsGiveEmptyListsAndZuluTimesAreUtc() {
        TimeZone zone = TimeZone.getDefault();
        // A default zone other than UTC shows that the trailing Z is read as UTC rather than as
        // local time.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Denver"));
        try {
            assertEquals(1767323045000L, parser.getDeals("{'offers':{" + DEAL + "}}").get(0).getUpdatedAt().getTime());
        } finally {
            // Restored so that later tests see the original zone.
            TimeZone.setDefault(zone);
        }
        assertTrue(parser.getFacebookFriends("{'user':{'friends':{}}}").isEmpty());
        assertTrue(parser.getNewsTopic("{'topics':{}}").isEmpty());
    }

    @Test
    public void jsonDatesTakeTheirOffsetInHours() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // The "-0500" offset subtracts 5 * 3600000 = 18000000 ms, giving 1335982000000.
        assertEquals(1336000000000L - 5 * 3600000L,
                JSONParserUtils.getDateFromJSONFormat("/Date(1336000000000-0500)/").getTime());
        // A "+" offset is not accepted and gives null, and so does a null input.
        assertNull(JSONParserUtils.getDateFromJSONFormat("/Date(1336000000000+0500)/"));
        assertNull(JSONParserUtils.getDateFromJSONFormat(null));
    }

    @Test
    public void searchStringsListLiveTagsGroupedTagsAndLiveGroups() {
        // SearchStringsHelper takes an array of three arrays: tag groups, then lines linking a tag
        // to a group, then tags.
        String group = "{'tag_group':{'id':10,'updated_at':'','weight':1,'live':true,'label':'Games','created_at':''}}";
        String line = "{'tag_group_line':{'id':1,'tag_id':2,'tag_group_id':10,'updated_at':'','created_at':''}}";
        String tag = "{'tag':{'id':%d,'updated_at':'','weight':1,'live':%s,'label':'%s','created_at':''}}";
        SearchStringsHelper helper = new SearchStringsHelper("[[" + group + "],[" + line + "],["
                + String.format(tag, 1, "true", "Live") + "," + String.format(tag, 2, "false", "Grouped") + ","
                + String.format(tag, 3, "false", "Hidden") + "]]");
        List<SearchTagItem> rows = helper.getTagList();
        // Live tag 1 is listed; non-live tag 2 is listed because a line links it to group 10;
        // non-live, unlinked tag 3 is left out; the group comes last.
        assertEquals("[Live, Grouped, Games]", rows.toString());
        assertTrue(rows.get(2).isTagGroup());
        assertEquals("[Grouped]", helper.findAllLinkedTags(rows.get(2)).toString());
        // For a tag, the linked tags are just the tag itself.
        assertEquals("[Live]", helper.findAllLinkedTags(rows.get(0)).toString());
        // A tag object with no fields is skipped, leaving an empty list.
        assertTrue(new SearchStringsHelper("[[],[],[{'tag':{}}]]").getTagList().isEmpty());
        String tags = "],[" + String.format(tag, 1, "true", "Live") + "," + String.format(tag, 2, "false", "Grouped") + "]]";
        // With an empty group object no group row appears, yet the linked non-live tag is still
        // listed.
        assertEquals("[Live, Grouped]", new SearchStringsHelper("[[{'tag_group':{}}],[" + line + tags).getTagList().toString());
        helper = new SearchStringsHelper("[[" + group + "],[{'tag_group_line':{}}" + tags);
        // With an empty line object, tag 2 has no link and is dropped, while the group is still
        // listed with no linked tags.
        assertEquals("[Live, Games]", helper.getTagList().toString());
        assertTrue(helper.findAllLinkedTags(helper.getTagList().get(1)).isEmpty());
    }

    @Test(expected = NullPointerException.class)
    public void searchStringsThatAreNoArrayFail() {
        new SearchStringsHelper("{}");
    }

    @Test
    public void datesFallBackFromTheFullFormatAndSortWithNullsApart() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // With UTC as the default zone, 10:00 at +01:00 is 1772701200000, which is 32400000 ms (9
        // h) after the date-only midnight below; the offset gives the same instant with or without
        // a colon.
        assertEquals(1772701200000L, DateUtils.parseDate("2026-03-05T10:00:00.000+01:00", DateUtils.DATE_FULL_FORMAT).getTime());
        assertEquals(1772701200000L, DateUtils.parseDate("2026-03-05T10:00:00.000+0100", DateUtils.DATE_FULL_FORMAT).getTime());
        assertEquals(1772668800000L, DateUtils.parseDate("2026-03-05", DateUtils.DATE_FULL_FORMAT).getTime());
        // The compact form parses too: 1772705700000 is 36900000 ms (10 h 15 min) after that
        // midnight.
        assertEquals(1772705700000L, DateUtils.parseDate("20260305T101500", DateUtils.DATE_FULL_FORMAT).getTime());
        assertNull(DateUtils.parseDate("garbage", DateUtils.DATE_FULL_FORMAT));
        // DATE_FORMAT also reaches the compact form and returns the same instant.
        assertEquals(1772705700000L, DateUtils.parseDate("20260305T101500", DateUtils.DATE_FORMAT).getTime());

        BaseCityEntity early = entity(1000), late = entity(2000), none = entity(-1);
        List<BaseCityEntity> list = new ArrayList<BaseCityEntity>(Arrays.asList(none, early, null, late));
        // Descending order puts later start dates first, then the entity without a date, then the
        // null element; the ascending sort below gives the exact reverse.
        Collections.sort(list, new DateUtils.SortBaseCityEntityByDateDesc());
        assertEquals(Arrays.asList(late, early, none, null), list);
        Collections.sort(list, new DateUtils.SortBaseCityEntityByDateAsc());
        assertEquals(Arrays.asList(null, none, early, late), list);
    }

    private static BaseCityEntity entity(long time) {
        BaseCityEntity entity = new BaseCityEntity();
        // A negative argument leaves the start date null.
        entity.setStartDate(time < 0 ? null : new Date(time));
        return entity;
    }
}
