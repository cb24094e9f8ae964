package edu.gallavan.studiokit.bll;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A typed list as the API server sends it: an object whose "$values" holds the records.
 */
public class DtoEnumerable<T> implements Serializable {

    private static final long serialVersionUID = -2317044938710255618L;

    @SerializedName("$values")
    protected ArrayList<T> values = new ArrayList<T>();

    public Collection<T> getValues() {
        return values;
    }
}
