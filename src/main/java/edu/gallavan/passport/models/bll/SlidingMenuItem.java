/*
 * A plain holder for one sliding menu entry: a tag, an icon resource id, an activity target string
 * and extra text. It carries no Gson annotations, unlike the models around it.
 */
package edu.gallavan.passport.models.bll;

public class SlidingMenuItem
{
    /**
     * TAG holds the simple class name, SlidingMenuItem, and is separate from each instance's tag
     * field.
     */
    public static final String TAG = SlidingMenuItem.class.getSimpleName();

    //<editor-fold desc="Private Properties">
    private String tag;
    /**
     * An int resource id, stored as given with no check that it refers to anything.
     */
    private int iconResource;
    private String activityTarget;
    private String extraText;
    //</editor-fold>

    //<editor-fold desc="Constructor">
    public SlidingMenuItem(String tag, int iconResource, String activityTarget)
    {
        this.tag = tag;
        this.iconResource = iconResource;
        this.activityTarget = activityTarget;
        // The three-argument form sets the extra text to an empty string, so getExtraText returns
        // null only if the four-argument constructor or the setter passes null.
        this.extraText = "";
    }

    /**
     * Works like the three-argument form but takes the extra text from the caller, and it may be
     * null.
     */
    public SlidingMenuItem(String tag, int iconResource, String activityTarget, String extraText)
    {
        this.tag = tag;
        this.iconResource = iconResource;
        this.activityTarget = activityTarget;
        this.extraText = extraText;
    }
    //</editor-fold>

    //<editor-fold desc="Public Accessors">
    public String getExtraText()
    {
        return this.extraText;
    }

    public void setExtraText(String extraText)
    {
        this.extraText = extraText;
    }

    public String getTag()
    {
        return tag;
    }

    public void setTag(String tag)
    {
        this.tag = tag;
    }

    public int getIconResource()
    {
        return iconResource;
    }

    public void setIconResource(int iconResource)
    {
        this.iconResource = iconResource;
    }

    public String getActivityTarget()
    {
        return activityTarget;
    }

    public void setActivityTarget(String activityTarget)
    {
        this.activityTarget = activityTarget;
    }
    //</editor-fold>
}
