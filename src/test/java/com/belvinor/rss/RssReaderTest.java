/*
 * Parses a fixed RSS 2.0 feed of three items through RssReader.read and checks each item's fields.
 * Dates come in GMT and numeric-offset forms, and thumbnails come from media:thumbnail or from an
 * enclosure. It then checks that truncated text, a page that is not RSS, and empty text each throw
 * SAXException.
 */
package com.belvinor.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.xml.sax.SAXException;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class RssReaderTest {

	/**
	 * The first item has a CDATA description, a GMT date, an mp3 enclosure and a media:thumbnail.
	 * The second has content:encoded and a +0200 date. The third has only an enclosure and a date
	 * that can't be parsed.
	 */
	private static final String FEED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\""
			+ " xmlns:media=\"http://search.yahoo.com/mrss/\">\n"
			+ "<channel><title>Cafe news</title><link>http://example.com/</link>"
			+ "<description>All the news</description>\n"
			+ "<item><title>Summer menu</title><link>http://example.com/summer</link>"
			+ "<description><![CDATA[<p>New <b>dishes</b></p>]]></description>"
			+ "<pubDate>Tue, 03 Jun 2014 09:39:21 GMT</pubDate>"
			+ "<enclosure url=\"http://example.com/talk.mp3\" type=\"audio/mpeg\" length=\"1\"/>"
			+ "<media:thumbnail url=\"http://example.com/summer.jpg\"/></item>\n"
			+ "<item><title>Open late</title><link>http://example.com/late</link>"
			+ "<content:encoded><![CDATA[Open until <i>11pm</i>]]></content:encoded>"
			+ "<pubDate>Mon, 02 Jun 2014 18:00:00 +0200</pubDate></item>\n"
			+ "<item><title>Podcast</title><enclosure url=\"http://example.com/ep1.mp3\" type=\"audio/mpeg\"/>"
			+ "<pubDate>not a date</pubDate></item>\n"
			+ "</channel></rss>";

	@Test
	public void readsEveryItemOfAFeedInOrder() throws Exception {
		List<RssItem> items = RssReader.read(FEED).getRssItems();

		assertEquals(3, items.size());

		RssItem first = items.get(0);
		assertEquals("Summer menu", first.getTitle());
		assertEquals("http://example.com/summer", first.getLink());
		assertEquals("<p>New <b>dishes</b></p>", first.getDescription());
		assertNull(first.getContent());
		// The first item has both an enclosure and a media:thumbnail, and the thumbnail read is
		// the media:thumbnail URL.
		assertEquals("http://example.com/summer.jpg", first.getThumbnail());
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		// clear() zeroes every field, milliseconds included, so getTime compares equal to the
		// parsed date.
		utc.clear();
		utc.set(2014, Calendar.JUNE, 3, 9, 39, 21);
		assertEquals(utc.getTime(), first.getPubDate());

		RssItem second = items.get(1);
		assertEquals("Open late", second.getTitle());
		assertNull(second.getDescription());
		assertEquals("Open until <i>11pm</i>", second.getContent());
		assertNull(second.getThumbnail());
		// 18:00 at +0200 is 16:00 UTC.
		utc.set(2014, Calendar.JUNE, 2, 16, 0, 0);
		assertEquals(utc.getTime(), second.getPubDate());

		RssItem third = items.get(2);
		// With no media:thumbnail, the third item's thumbnail is its enclosure URL.
		assertEquals("http://example.com/ep1.mp3", third.getThumbnail());
		assertNull(third.getLink());
		// A date that can't be parsed gives null rather than an exception.
		assertNull(third.getPubDate());
	}

	@Test
	public void aBrokenFeedIsRefused() throws Exception {
		// Each of these must throw SAXException; the empty string is included.
		String[] broken = {
				"<rss version=\"2.0\"><channel><item><title>Cut off",
				"<html><body>502 Bad Gateway</body></html>",
				"",
		};
		for (String text : broken) {
			try {
				RssReader.read(text);
				fail("read: " + text);
			} catch (SAXException expected) {
				// refused
			}
		}
	}
}
