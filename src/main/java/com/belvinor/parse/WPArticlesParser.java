/*
 * Turns XML response strings into article, gallery, category and comment data with Android's pull
 * parser, one static method per response shape. Each method steps through parser events in a loop.
 * It creates a holder when the holder's opening tag appears, fills it from leaf text read with
 * nextText, and adds it to a list on its closing tag. It stops early once a closing container tag
 * sets done. Tag names match case-insensitively and at any depth. Every method catches its own
 * exceptions, and what it returns after a failure differs per method.
 */
package com.belvinor.parse;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * In each loop, nextText leaves the parser on the leaf's END_TAG and the loop's next() steps past
 * it, so leaves read this way never reach the END_TAG case. nextText throws if the element holds
 * child elements, which ends the parse in the catch.
 */
public class WPArticlesParser {

    /**
     * Takes synopsis from description and the small image from featureImage. Returns null if
     * parsing throws or no <articles> tag opens. For
     * <articles><max_num_pages>3</max_num_pages><article><guid> g1 </guid></article></articles>,
     * the result has maximum pages 3 and one article whose guid is g1.
     */
    public static ArticlesInfo parseArticles(String mResponse, Context context) {
        ArticlesInfo mArticlesInfo = null;
        List<Article> mArticleList = null;
        Article mArticle = null;
        XmlPullParser parser = Xml.newPullParser(); //android.util.Xml
        try {
            parser.setInput(new StringReader(mResponse));
            int eventType = parser.getEventType();

            boolean done = false;
            while (eventType != XmlPullParser.END_DOCUMENT && !done) {
                String name;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if (name.equalsIgnoreCase("article")) {
                            mArticle = new Article();
                        }
                        // <articles> has to open before any </article>, because the list it
                        // creates receives finished articles. Without it, adding throws and the
                        // whole result becomes null.
                        if (name.equalsIgnoreCase("articles")) {
                            mArticlesInfo = new ArticlesInfo();
                            mArticleList = new ArrayList<>();
                        } else if (mArticle != null) {
                            if (name.equalsIgnoreCase("guid")) {
                                mArticle.setGuid(parser.nextText().trim());
                            } else if (name.equalsIgnoreCase("title")) {
                                mArticle.setTitle(parser.nextText().trim());
                            } else if (name.equalsIgnoreCase("webLink")) {
                                mArticle.setWebLink(parser.nextText().trim());
                            } else if (name.equalsIgnoreCase("description")) {
                                mArticle.setSynopsis(parser.nextText().trim());
                            } else if (name.equalsIgnoreCase("pubDate")) {
                                mArticle.setPubDate(parser.nextText().trim());
                            } else if (name.equalsIgnoreCase("featureImage")) {
                                mArticle.setFeatureImageSmall(parser.nextText().trim());
                            }
                        }

                        // A tag is checked against both blocks, but no name appears in both, so
                        // nextText runs at most once per tag. A second read would start past the
                        // element.
                        if (mArticlesInfo != null) {
                            if (name.equalsIgnoreCase("max_num_pages")) {
                                // Parsed without trim, so surrounding whitespace or a non-number
                                // throws NumberFormatException, and the catch turns the whole
                                // result into null.
                                mArticlesInfo.setMaximumNoPages(Integer.parseInt(parser.nextText()));
                            } else if (name.equalsIgnoreCase("error")) {
                                mArticlesInfo.setError(parser.nextText().trim());
                            } else if (name.equalsIgnoreCase("errorMessage")) {
                                mArticlesInfo.setErrorMessage(parser.nextText().trim());
                            } else if (name.equalsIgnoreCase("cid")) {
                                mArticlesInfo.setCategoryId(parser.nextText().trim());
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        if (name.equalsIgnoreCase("article") && mArticle != null) {
                            mArticleList.add(mArticle);
                        } else if (name.equalsIgnoreCase("articles")) {
                            mArticlesInfo.setArticleList(mArticleList);
                            done = true;
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            mArticlesInfo = null;
        }
        return mArticlesInfo;
    }


    /**
     * Fills the passed Article in place and returns that same object, with its description, big
     * feature image, comment count and optional gallery. Returns null if parsing throws, though
     * fields set before the failure remain on the caller's object.
     */
    public static Article parseArticleDetails(String mResponse, Article mArticle) {
        List<Gallery> mGallaryImageList = null;
        Gallery mGallaryImage = null;
        XmlPullParser parser = Xml.newPullParser(); //android.util.Xml
        try {
            parser.setInput(new StringReader(mResponse));
            int eventType = parser.getEventType();

            boolean done = false;
            while (eventType != XmlPullParser.END_DOCUMENT && !done) {
                String name;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if (mArticle != null) {
                            if (name.equalsIgnoreCase("description")) {
                                mArticle.setDescription(parser.nextText().trim());
                            } else if (name.equalsIgnoreCase("featureImage")) {
                                mArticle.setFeatureImageBig(parser.nextText().trim());
                            } else if (name.equalsIgnoreCase("galleryimages")) {
                                mGallaryImageList = new ArrayList<>();
                            } else if (name.equalsIgnoreCase("commentCount")) {
                                // Parsed without trim; whitespace or non-digits throw, and the
                                // method returns null.
                                mArticle.setCommentCount(Integer.parseInt(parser.nextText()));
                            }

                            if (mGallaryImageList != null) {
                                if (name.equalsIgnoreCase("image")) {
                                    mGallaryImage = new Gallery();
                                }

                                // A caption or path inside the gallery but before any <image>
                                // finds no Gallery object and throws, so the method returns null.
                                if (name.equalsIgnoreCase("caption")) {
                                    mGallaryImage.setDescription(parser.nextText().trim());
                                } else if (name.equalsIgnoreCase("path")) {
                                    mGallaryImage.setDetailImageUrl(parser.nextText().trim());
                                }
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        name = parser.getName();

                        // A closing </image> outside <galleryimages> meets a null list and fails
                        // into the catch.
                        if (name.equalsIgnoreCase("image")) {
                            mGallaryImageList.add(mGallaryImage);
                        } else if (name.equalsIgnoreCase("galleryimages")) {
                            mArticle.setGallayImageList(mGallaryImageList);
                        }
                        // </article> ends parsing. The availability flag is set only when the
                        // gallery holds at least one image, so an empty gallery leaves it unset.
                        if (name.equalsIgnoreCase("article")) {
                            if (mGallaryImageList != null && mGallaryImageList.size() > 0) {
                                mArticle.setGImagesAvailable(true);
                            }
                            done = true;
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            Log.e("PullFeedParser", e.getMessage(), e);
            mArticle = null;
        }
        return mArticle;
    }

    /**
     * Returns one map per <category> with the fixed keys categoryID, categoryName and
     * categoryDescription, whatever case the input tags used. A category that lacks a tag has no
     * entry for that key.
     */
    public static ArrayList<HashMap<String, String>> parseArticleCategories(String mResponse) {
        ArrayList<HashMap<String, String>> mCategoryList = null;
        HashMap<String, String> mCategory = null;
        XmlPullParser parser = Xml.newPullParser(); //android.util.Xml

        try {
            parser.setInput(new StringReader(mResponse));
            int eventType = parser.getEventType();

            boolean done = false;
            while (eventType != XmlPullParser.END_DOCUMENT && !done) {
                String name;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // Created at document start, so a response with no categories yields an
                        // empty list. A later failure still returns the categories completed
                        // before it.
                        mCategoryList = new ArrayList<>();
                        break;

                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if (name.equalsIgnoreCase("category")) {
                            mCategory = new HashMap<>();
                        } else if (mCategory != null) {
                            if (name.equalsIgnoreCase("categoryID")) {
                                mCategory.put("categoryID", parser.nextText().trim());
                            } else if (name.equalsIgnoreCase("categoryName")) {
                                mCategory.put("categoryName", parser.nextText().trim());
                            } else if (name.equalsIgnoreCase("categoryDescription")) {
                                mCategory.put("categoryDescription", parser.nextText().trim());
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        // A category joins the list only at its closing tag, so one cut off by an
                        // error is left out.
                        if (name.equalsIgnoreCase("category") && mCategory != null) {
                            mCategoryList.add(mCategory);
                        } else if (name.equalsIgnoreCase("categories")) {
                            done = true;
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            Log.e("PullFeedParser", e.getMessage(), e);
        }
        return mCategoryList;
    }

    /**
     * Builds a CommentInfo with page count, error fields and a list of Comment items. Here
     * commentCount stays text, whereas parseArticleDetails parses it to an int.
     */
    public static CommentInfo parseArticleComments(String mResponse) {
        CommentInfo mCommentInfo = null;
        Comment mComment = null;
        ArrayList<Comment> mCommentsList = null;
        XmlPullParser parser = Xml.newPullParser(); //android.util.Xml

        try {
            parser.setInput(new StringReader(mResponse));
            int eventType = parser.getEventType();

            boolean done = false;
            while (eventType != XmlPullParser.END_DOCUMENT && !done) {
                String name;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // Created at document start, so the info-level checks apply to every tag
                        // from the root on. The result is non-null unless the failure happens
                        // before this first event is handled, as with a null response.
                        mCommentInfo = new CommentInfo();
                        mCommentsList = new ArrayList<>();
                        break;

                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if (name.equalsIgnoreCase("comment")) {
                            mComment = new Comment();
                        } else if (mComment != null) {
                            if (name.equalsIgnoreCase("commentID")) {
                                mComment.setCommentID(parser.nextText().trim());
                            } else if (name.equalsIgnoreCase("commentAuthor")) {
                                mComment.setCommentAuthor(parser.nextText().trim());
                            } else if (name.equalsIgnoreCase("commentDate")) {
                                mComment.setCommentDate(parser.nextText().trim());
                            } else if (name.equalsIgnoreCase("commentCount")) {
                                mComment.setCommentCount(parser.nextText().trim());
                            } else if (name.equalsIgnoreCase("commentContent")) {
                                mComment.setCommentContent(parser.nextText().trim());
                            }
                        }

                        if (mCommentInfo != null) {
                            if (name.equalsIgnoreCase("max_num_comment_pages")) {
                                // Parsed without trim; a bad value throws, and the catch returns
                                // the info marked invalid rather than null.
                                mCommentInfo.setMaxNumCommentPages(Integer.parseInt(parser.nextText()));
                            } else if (name.equalsIgnoreCase("error")) {
                                mCommentInfo.setError(parser.nextText().trim());
                            } else if (name.equalsIgnoreCase("errorMessage")) {
                                mCommentInfo.setErrorMessage(parser.nextText().trim());
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        if (name.equalsIgnoreCase("comment") && mComment != null) {
                            mCommentsList.add(mComment);
                        } else if (name.equalsIgnoreCase("comments")) {
                            // The list is attached only here, so a response without </comments>
                            // returns info with no list set.
                            done = true;
                            mCommentInfo.setCommentsList(mCommentsList);
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            // Keeps what was parsed and flags it, so a partial result can be told apart from a
            // full one.
            if(mCommentInfo != null) {
                mCommentInfo.setValidParse(false);
            }
        }
        return mCommentInfo;
    }

    /**
     * Collects error and errorMessage tags into a map under those two keys, and a repeated tag
     * overwrites the earlier value. For
     * <errors><error>e</error><errorMessage>m</errorMessage></errors>, the map holds error=e and
     * errorMessage=m. A reply with neither tag gives an empty map, and a parse failure gives null.
     */
    public static HashMap<String, String> parseArticleAddComments(String mResponse) {
        HashMap<String, String> mAddComment = null;
        XmlPullParser parser = Xml.newPullParser(); //android.util.Xml

        try {
            parser.setInput(new StringReader(mResponse));
            int eventType = parser.getEventType();

            boolean done = false;
            while (eventType != XmlPullParser.END_DOCUMENT && !done) {
                String name;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        mAddComment = new HashMap<>();
                        break;

                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        if (name.equalsIgnoreCase("error")) {
                            mAddComment.put("error", parser.nextText().trim());
                        } else if (name.equalsIgnoreCase("errorMessage")) {
                            mAddComment.put("errorMessage", parser.nextText().trim());
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        name = parser.getName();
                        // </errors> ends the loop; without it, parsing runs to the end of the
                        // document.
                        if (name.equalsIgnoreCase("errors")) {
                            done = true;
                        }
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            mAddComment = null;
        }
        return mAddComment;
    }
}
