/*
 * The base model for a named, described resource that renders itself as an HTML link. Identity and
 * ordering use its id, type and name.
 */
package edu.gallavan.passport.models.bll;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import edu.gallavan.studiokit.bll.BaseModel;
import edu.gallavan.studiokit.util.support.HashCodeUtil;

public class Resource extends BaseModel implements Comparable<Resource>
{
    //<editor-fold desc="Private Members">
    @SerializedName("Description")
    protected String description;
    @SerializedName("Name")
    protected String name;
    //</editor-fold>

    //<editor-fold desc="Public Accessors">
    public String getName()
    {
        return this.name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }
    //</editor-fold>

    //<editor-fold desc="Public Methods">
    public String getHtmlString()
    {
        return String.format("<a class=\"resource\" href=\"%1$s\">%2$s%3$s</a>"
                , String.format("passport://resource/%s", this.getId())
                , escapeHtml(this.name != null && this.name.length() > 0
                ? this.name
                : this instanceof FileResource
                ? ((FileResource)this).getFileName()
                : ((UrlResource)this).getUrlString())
                , this.description != null && this.description.length() > 0
                ? String.format("<span>%s</span>", escapeHtml(this.description))
                : "");
    }

    /**
     * Encodes HTML special characters with Android's TextUtils.htmlEncode and passes null through
     * as null, which String.format prints as the text null.
     */
    private static String escapeHtml(String text)
    {
        return text != null ? TextUtils.htmlEncode(text) : null;
    }

    public enum Context
    {
        Badge, Challenge, Submission, Evaluation
    }
    //</editor-fold>

    //<editor-fold desc="Overrides">
    @Override
    public int hashCode()
    {
        // Sums separate hashes of type, id and name, each seeded with 0, so it agrees with equals,
        // which compares the same three values.
        int hashCode = 0;
        hashCode += HashCodeUtil.hash(0, this.getType());
        hashCode += HashCodeUtil.hash(0, this.getId());
        hashCode += HashCodeUtil.hash(0, this.name);
        return hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (null == obj) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Resource)) {
            return false;
        }

        Resource that = (Resource)obj;
        // getId() must be non-null here because equals is called on it; the names are compared
        // null-safely with TextUtils.equals.
        return this.getId().equals(that.getId())
                && this.getType().equals(that.getType())
                && TextUtils.equals(this.name, that.getName());
    }

    // alphabetical order
    @Override
    public int compareTo(Resource other)
    {
        // Null names sort after every named resource, and two null names compare equal. Names are
        // compared in lower case, so apple comes before Banana.
        if(this.name == null)
        {
            if(other.getName() == null)
            {
                return 0;
            }
            return 1;
        }
        else if(other.getName() == null)
        {
            return -1;
        }
        return this.name.toLowerCase().compareTo(other.getName().toLowerCase());
    }
    //</editor-fold>
}
