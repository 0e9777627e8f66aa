/*
 * One feed item filled through setters from raw feed text; title, link and source are fields
 * inherited from LiteArticle. setTitle splits off a trailing source name, and setLink takes the
 * target after "&url=" and URL-decodes it. setDescription pulls out the first image URL and, when
 * the description holds list items, turns them into related articles and a "<br/>"-joined summary,
 * skipping sources from the filtered-sources preference. Items sort by compareDate, newest first,
 * and are equal only by id.
 */
package com.jaldavel.newsreader.data.objects;

import android.content.Context;

import com.jaldavel.newsreader.data.Utils;
import com.jaldavel.newsreader.data.sharedpref.FilteredSourcePreference;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

public class RSSItem
        extends LiteArticle
        implements Serializable, Comparable<RSSItem> {
    private static final long serialVersionUID = 1937211394501531910L;

    private static final String LI_BALISE = "<li>";
    private static final String END_LI_BALISE = "</li>";
    private static final String FONT_SIZE_BALISE = "<font size=\"-1\">";
    private static final String FONT_END_BALISE = "</font>";
    private static final String DIV_BALISE = "<div class=\"lh\">";
    private static final String IMG_BALISE = "<img src=\"";

    private int mId;
    private String mCategory;
    private String mDate;
    private Date compareDate;
    private String mDescription;
    private String mImage;

    private ArrayList<LiteArticle> relatedArticles;


    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public Date getCompareDate() {
        return compareDate;
    }

    public void setCompareDate(Date compareDate) {
        this.compareDate = compareDate;
    }

    public RSSSource getSource() {
        return source;
    }

    public void setSource(RSSSource source) {
        this.source = source;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String pTitle) {
        // Splits on the last " - ", so "Rain expected - Daily News" becomes title "Rain expected"
        // and source "Daily News". A separator at index 0 is not split, and the source is left
        // unchanged when there is no split.
        if (pTitle != null && pTitle.lastIndexOf(" - ") > 0) {
            this.title = pTitle.substring(0, pTitle.lastIndexOf(" - "));
            this.source = new RSSSource(pTitle.substring(pTitle.lastIndexOf(" - ") + 3, pTitle.length()));
        } else {
            this.title = pTitle;
        }
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
        if (link != null) {
            String startFlag = "&url=";
            // When "&url=" is absent, indexOf gives -1 and start is 4, which fails the check. When
            // it sits at index 0, start equals 5 and also fails. In both cases the whole link is
            // kept.
            int start = link.indexOf(startFlag) + startFlag.length();
            if (start > startFlag.length()) {
                this.link = link.substring(start, link.length());
            }
            try {
                // Decoding runs whether or not the prefix was stripped, so an unwrapped link is
                // decoded as well.
                this.link = URLDecoder.decode(this.link, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    public String getCategory() {
        return mCategory;
    }

    public void setCategory(String category) {
        mCategory = category;
    }

    public String getDate() {
        return mDate;
    }

    /**
     * Both values come from the same raw string; compareDate drives compareTo, and mDate is only
     * for display.
     */
    public void setDate(String date) {
        mDate = Utils.getStringDate(date);
        compareDate = Utils.getDate(date);
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Besides the text, this may set mImage and source, and it resets relatedArticles. The Context
     * is needed to read the filtered-sources preference.
     */
    public void setDescription(String description, Context pContext) {
        mDescription = parseDescription(description, pContext);
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        mImage = image;
    }

    public ArrayList<LiteArticle> getRelatedArticles() {
        return relatedArticles;
    }

    private String parseDescription(String pDescription, Context pContext) {
        // The index test is > 0, so a tag at the very start is ignored; the URL runs to the next
        // double quote.
        if (pDescription != null && pDescription.indexOf(IMG_BALISE) > 0) {
            String afterImage = pDescription.substring(pDescription.indexOf(IMG_BALISE) + IMG_BALISE.length(), pDescription.length());
            mImage = afterImage.substring(0, afterImage.indexOf("\""));
        }

        if (pDescription != null && pDescription.indexOf(LI_BALISE) > 0) {
            return numbersOfLi(pDescription, pContext);
        } else {
            return pDescription;
        }
    }

    /**
     * Walks each "<li>...</li>" segment. The link is the text between the first pair of quotes,
     * the title sits between the first '>' and "</a>", and the source sits between the '>' after
     * "<font" and "</font>". Every "<li>" needs a closing "</li>" and this markup, or substring
     * throws.
     */
    private String numbersOfLi(String pDescription, Context pContext) {
        String result = "";
        String strAdded = "";

        int pos = 0;
        int compte = 0;
        String articleTitle;
        String articleLink;
        String articleSource;

        relatedArticles = new ArrayList<LiteArticle>();
        Set<String> filteredSources = new TreeSet<String>(FilteredSourcePreference.sharedInstance().getFilteredSources(pContext));
        while (pos != -1) {
            pos = pDescription.indexOf(LI_BALISE, pos);
            if (pos != -1) {
                compte++;
                pos = pos + LI_BALISE.length();
                String truc = pDescription.substring(pos, pDescription.indexOf(END_LI_BALISE, pos));
                int aend = truc.indexOf("</a>");
                int inq1 = truc.indexOf("\"") + 1;
                int inq2 = truc.indexOf("\"", inq1 + 1);
                int fontPos = truc.indexOf("<font", aend);

                articleLink = truc.substring(inq1, inq2);
                articleTitle = truc.substring(truc.indexOf(">") + 1, aend);
                articleSource = truc.substring(truc.indexOf(">", fontPos) + 1, truc.indexOf(FONT_END_BALISE));

                //add first article, it will be the link of original article
                if (compte == 1) {
                    setSource(new RSSSource(articleSource));

                } else if (!filteredSources.contains(articleSource)){

                    // else we add all the related articles
                    LiteArticle related = new LiteArticle(articleTitle, articleLink, articleSource);
                    relatedArticles.add(related);
                    strAdded = articleTitle + " - " + articleSource + "<br/>";
                    result = result + strAdded;
                }
            }
        }
        // result is non-empty exactly when at least one related article was added. The last five
        // characters are the trailing "<br/>", so "A - S1<br/>B - S2<br/>" becomes "A - S1<br/>B -
        // S2".
        if (relatedArticles.size() < 1) {
            return result;
        } else {
            //Retour à la ligne en trop
            return result.substring(0, result.length() - 5);
        }
    }

    /**
     * Descending by date, so newer items come first. Items without a date go after dated ones.
     */
    @Override
    public int compareTo(RSSItem another) {
        if (this.getCompareDate() != null && another.getCompareDate() != null) {
            // Date.compareTo returns -1, 0 or 1, so negating it cannot overflow.
            return (this.getCompareDate().compareTo(another.getCompareDate()) * -1);
        } else {
            // With this undated and another dated the result is 1 - 0 = 1, placing this later; two
            // undated items compare as 0.
            return (this.getCompareDate() == null ? 1 : 0) - (another.getCompareDate() == null ? 1 : 0);
        }
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses only the id, matching hashCode, so items with the same id collapse in sets
        // even when their content differs.
        return o instanceof RSSItem && ((RSSItem) o).getId() == this.getId();
    }

    @Override
    public int hashCode() {
        return getId();
    }
}
