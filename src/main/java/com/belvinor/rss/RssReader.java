/*
 * Turns the text of an RSS 2.0 feed into an RssFeed of RssItems using a namespace-aware SAX
 * parser. read strips leading blanks, configures the parser and hands the text to RssHandler. The
 * handler rejects any root element but rss and starts an RssItem at each item element. It fills
 * the item's fields from the text of its child elements as they close, and adds the item to the
 * feed when the item closes. Picture URLs are ranked as they are met, so the strongest source wins
 * in any order, and dates go through parseDate, which tries a list of patterns in turn.
 */
package com.belvinor.rss;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * Reads an RSS 2.0 document (as fetched from the feed's URL) into an RssFeed.
 */
public final class RssReader {

	/**
	 * These are matched against the namespace URI the parser reports, so any prefix the feed binds
	 * to these URIs works.
	 */
	private static final String NS_CONTENT = "http://purl.org/rss/1.0/modules/content/";
	private static final String NS_MEDIA = "http://search.yahoo.com/mrss/";
	private static final String NS_DC = "http://purl.org/dc/elements/1.1/";

	/** RFC 822 dates as feeds write them, then the W3C form of dc:date. */
	private static final String[] DATE_PATTERNS = {
			"EEE, dd MMM yyyy HH:mm:ss Z",
			"EEE, dd MMM yyyy HH:mm:ss zzz",
			"dd MMM yyyy HH:mm:ss Z",
			"EEE, dd MMM yyyy HH:mm Z",
			"EEE, dd MMM yyyy HH:mm zzz",
			"yyyy-MM-dd'T'HH:mm:ssXXX",
			"yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
	};

	/**
	 * Holds only static members, so it is never instantiated.
	 */
	private RssReader() {
	}

	/**
	 * Parses the text of an RSS 2.0 feed.
	 *
	 * @throws SAXException when the text is not well-formed XML or not an RSS document
	 * @throws IOException when the text can't be read
	 */
	public static RssFeed read(String feedXml) throws SAXException, IOException {
		// A null text fails with SAXException, like any other unreadable feed.
		if (feedXml == null) {
			throw new SAXException("No feed");
		}
		SAXParser parser;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			disableExternalEntities(factory);
			parser = factory.newSAXParser();
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}
		RssHandler handler = new RssHandler();
		// A byte order mark or blank lines before the declaration are not XML.
		String text = feedXml.replaceFirst("^[\\uFEFF\\s]+", "");
		parser.parse(new InputSource(new StringReader(text)), handler);
		// Once parse returns, the root was an rss element, since startElement throws otherwise, so
		// mFeed is set.
		return handler.mFeed;
	}

	/**
	 * Each feature is set on its own, so a parser that rejects one still gets the others turned
	 * off.
	 */
	private static void disableExternalEntities(SAXParserFactory factory) {
		String[] features = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd",
		};
		for (String feature : features) {
			try {
				factory.setFeature(feature, false);
			} catch (Exception e) {
				// Not known to this parser: it does not load them either.
			}
		}
	}

	/**
	 * Tries each pattern in order, with US month and day names and strict parsing, so a field out
	 * of range fails the pattern instead of rolling over; the first pattern that parses wins, and
	 * null, blank or unmatched text gives null.
	 */
	static Date parseDate(String text) {
		if (text == null) {
			return null;
		}
		String value = text.trim();
		for (String pattern : DATE_PATTERNS) {
			// A new format is made each time because SimpleDateFormat keeps state while parsing.
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
			format.setLenient(false);
			try {
				return format.parse(value);
			} catch (ParseException e) {
				// try the next form
			} catch (IllegalArgumentException e) {
				// pattern letter unknown to this platform
			}
		}
		return null;
	}

	private static class RssHandler extends DefaultHandler {

		private RssFeed mFeed;
		/**
		 * The item being filled; it is null outside an item, so channel-level title, link and
		 * other elements are ignored.
		 */
		private RssItem mItem;
		/**
		 * Holds the text since the last start or end tag; characters may arrive in several pieces,
		 * so they are appended and cleared at each tag.
		 */
		private final StringBuilder mText = new StringBuilder();
		/**
		 * The element nesting level, used only to check that the first element is rss.
		 */
		private int mDepth;
		/** media:thumbnail beats media:content, which beats enclosure. */
		private int mThumbnailRank;

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
				throws SAXException {
			mDepth++;
			String name = localName(localName, qName);
			if (mDepth == 1) {
				if (!"rss".equals(name)) {
					throw new SAXException("Not an RSS feed: <" + qName + ">");
				}
				mFeed = new RssFeed();
				return;
			}
			// Only an item element with no namespace starts an item; starting one resets the rank
			// so the previous item's picture cannot block this one's.
			if ("item".equals(name) && uri.length() == 0) {
				mItem = new RssItem();
				mThumbnailRank = 0;
			} else if (mItem != null) {
				if (NS_MEDIA.equals(uri) && "thumbnail".equals(name)) {
					offerThumbnail(attributes.getValue("url"), 3);
				} else if (NS_MEDIA.equals(uri) && "content".equals(name)) {
					String medium = attributes.getValue("medium");
					String type = attributes.getValue("type");
					// A media:content with neither medium nor type is taken as a picture; one
					// marked with another medium or a non-image type is skipped.
					if ((medium == null && type == null) || "image".equals(medium)
							|| (type != null && type.startsWith("image/"))) {
						offerThumbnail(attributes.getValue("url"), 2);
					}
				} else if ("enclosure".equals(name) && uri.length() == 0) {
					offerThumbnail(attributes.getValue("url"), 1);
				}
			}
			mText.setLength(0);
		}

		/**
		 * A URL replaces the current one only with a strictly higher rank: an enclosure (1) then a
		 * media:thumbnail (3) ends with the thumbnail, the reverse order keeps the thumbnail, and
		 * of two thumbnails the first stays. Blank URLs are ignored.
		 */
		private void offerThumbnail(String url, int rank) {
			if (url != null && url.trim().length() > 0 && rank > mThumbnailRank) {
				mItem.setThumbnail(url.trim());
				mThumbnailRank = rank;
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			mText.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			mDepth--;
			String name = localName(localName, qName);
			// Trimmed, so an element holding only whitespace yields an empty string rather than
			// null.
			String text = mText.toString().trim();
			if (mItem != null) {
				if ("item".equals(name) && uri.length() == 0) {
					mFeed.addRssItem(mItem);
					mItem = null;
				} else if (uri.length() == 0) {
					if ("title".equals(name)) {
						mItem.setTitle(text);
					} else if ("link".equals(name)) {
						mItem.setLink(text);
					} else if ("description".equals(name)) {
						mItem.setDescription(text);
					} else if ("pubDate".equals(name)) {
						// An unreadable pubDate sets the date to null, which a later dc:date may
						// then fill.
						mItem.setPubDate(parseDate(text));
					}
				} else if (NS_CONTENT.equals(uri) && "encoded".equals(name)) {
					mItem.setContent(text);
				} else if (NS_DC.equals(uri) && "date".equals(name) && mItem.getPubDate() == null) {
					mItem.setPubDate(parseDate(text));
				}
			}
			mText.setLength(0);
		}

		/**
		 * Falls back to the qualified name without its prefix when the parser gives no local name,
		 * so media:thumbnail becomes thumbnail.
		 */
		private static String localName(String localName, String qName) {
			if (localName != null && localName.length() > 0) {
				return localName;
			}
			int colon = qName.indexOf(':');
			return colon < 0 ? qName : qName.substring(colon + 1);
		}
	}
}
