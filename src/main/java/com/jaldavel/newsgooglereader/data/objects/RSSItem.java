/*
 * Holds one news item of the RSS feed and cleans its raw fields as they are set. setTitle can
 * split off a source name, setLink pulls the target out of a redirect link, and setDate converts
 * through Utils.getDate. setDescription reduces the feed's HTML to text and may fill mImage from
 * an embedded img tag. Because setTitle and setDescription can write mSource and mImage, call
 * order decides which value survives.
 */
package com.jaldavel.newsgooglereader.data.objects;

import com.jaldavel.newsgooglereader.data.Utils;

import java.io.Serializable;

/**
 * Represente un item du XML RSS de Google contenu dans RSSChannel
 */
public class RSSItem implements Serializable
{

    private static final String IMG_BALISE = "<img src=\"//";
    private static final String DIV_BALISE = "<div class=\"lh\">";
    private static final String FONT_SIZE_BALISE = "<font size=\"-1\">";
    private static final String FONT_END_BALISE = "</font>";

    private String mTitle;
    private String mCategory;
    private String mDate;
    private String mLink;
    private String mDescription;
    private String mSource;
    private String mImage;

    public RSSItem()
    {

    }

    public String getSource()
    {
        return mSource;
    }

    public void setSource(String source)
    {
        this.mSource = source;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public void setTitle(String title)
    {
        // Splits at the last " - " found after position 0, with +3 skipping the separator: "Rain
        // expected - Daily Paper" gives title "Rain expected" and source "Daily Paper". Without a
        // separator the title is kept whole and mSource is left as it was.
        if(title != null && title.lastIndexOf(" - ") > 0)
        {
            mTitle = title.substring(0, title.lastIndexOf(" - "));
            mSource = title.substring(title.lastIndexOf(" - ")+3, title.length());
        }
        else
        {
            mTitle = title;
        }
    }

    public String getLink()
    {
        return mLink;
    }

    public void setLink(String link)
    {
        mLink = link;
        if(link != null)
        {
            // On recupere le substr "&url=" + 5 (5 = taille de &url=)
            int index = link.indexOf("&url=") + 5;
            // A missing "&url=" gives -1 + 5 = 4, and one at position 0 gives 5, so neither passes
            // and the whole link is kept. Otherwise everything after "&url=" becomes the link,
            // with any parameters that follow it.
            if(index > 5)
            {
                mLink = link.substring(index, link.length());
            }
        }
    }

    public String getCategory()
    {
        return mCategory;
    }

    public void setCategory(String category)
    {
        this.mCategory = category;
    }

    /**
     * Retourne la date au format text
     */
    public String getDate()
    {
        return mDate;
    }

    /**
     * Convertit la date de publication en texte via Utils.getDate
     */
    public void setDate(String date)
    {
        mDate = Utils.getDate(date);
    }

    public String getDescription()
    {
        return mDescription;
    }

    public void setDescription(String description)
    {
        mDescription = parseDescription(description);
    }

    public String getImage()
    {
        return mImage;
    }

    public void setImage(String image)
    {
        mImage = image;
    }

    /**
     * On parse la description pour recuperer la description + l'image
     */
    private String parseDescription(String desc)
    {
        if(desc != null && desc.indexOf(IMG_BALISE) > 0)
        {
            String dscImg = desc.substring(desc.indexOf(IMG_BALISE) + IMG_BALISE.length(), desc.length());

            int indexOfAlt = dscImg.indexOf("alt=");
            // An image tag without alt gives no image.
            if(indexOfAlt > 0)
            {
                String img = dscImg.substring(0, indexOfAlt).trim();

                mImage = "http://" + img.substring(0, img.length() - 1);
            }
        }

        // For <div class="lh"><font size="-1">Source</font><font size="-1">Body</font> both
        // opening font tags are skipped, and the text is cut at the first closing tag, giving
        // Body. A null description, or one without the div, is returned unchanged.
        if(desc != null && desc.indexOf(DIV_BALISE) > 0)
        {
            desc = desc.substring(desc.indexOf(DIV_BALISE) + DIV_BALISE.length(), desc.length());
            int indexBalise = desc.indexOf(FONT_SIZE_BALISE) + FONT_SIZE_BALISE.length();
            if(indexBalise < desc.length())
            {
                desc = desc.substring(indexBalise, desc.length());
                // Without a second font tag, the text after the first one is kept.
                if(desc.indexOf(FONT_SIZE_BALISE) >= 0)
                {
                    indexBalise = desc.indexOf(FONT_SIZE_BALISE) + FONT_SIZE_BALISE.length();
                    desc = desc.substring(indexBalise, desc.length());
                }
                int indexEndBalise = desc.indexOf(FONT_END_BALISE);
                if(indexEndBalise > 0)
                {
                    desc = desc.substring(0, indexEndBalise);
                }
            }
        }

        return desc;
    }
}
