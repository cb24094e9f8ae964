/*
 * Generic repository that maps create, read, update, delete and query calls onto an OrmLite
 * RuntimeExceptionDao for one BaseModel subtype. The constructor reads that subtype from the
 * subclass's generic declaration into type. Every DAO-backed method then asks the abstract
 * getRuntimeExceptionDao for the DAO of type, so a subclass only supplies the DAO lookup. Several
 * row-count results are turned into the entity or a Boolean, and the query-builder methods log any
 * SQLException and return null.
 */
package edu.gallavan.studiokit.dal;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.support.ConnectionSource;

import edu.gallavan.studiokit.StudioKit;
import edu.gallavan.studiokit.bll.BaseModel;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public abstract class BaseRepo<E extends BaseModel> {

    /**
     * Column names used by the lookups below; getById and getBy_Id query the two id columns
     * separately.
     */
    public static final String ID_COLUMN = "Id";
    public static final String  _ID_COLUMN = "_id";
    public static final String CREATED_BY_ID_COLUMN = "CreatedById";
    public static final String LAST_UPDATED_BY_ID_COLUMN = "LastUpdatedById";
    public static final String CREATED_DATE_COLUMN = "CreatedDate";
    public static final String LAST_UPDATED_DATE_COLUMN = "LastUpdatedDate";

    private static final String MSG = "SQL Exception: ";

    private static final String TAG = BaseRepo.class.getSimpleName();

    protected String getTag() { return TAG; }

    /**
     * Set once by the constructor and passed to every DAO lookup in this class.
     */
    protected Class<E> type;

    @SuppressWarnings("unchecked")
    public BaseRepo() {
        // Walk up the class hierarchy to find the entity type argument given to BaseRepo
        Type t = getClass().getGenericSuperclass();

        // Example: for class Special extends UserRepo, where UserRepo extends BaseRepo<User>,
        // Special's superclass is the plain Class UserRepo, so the else branch steps to its
        // generic superclass BaseRepo<User> and type becomes User.
        while (true) {
            if (t instanceof ParameterizedType) {
                ParameterizedType pt = ((ParameterizedType)t);

                if (pt.getRawType() == BaseRepo.class) {
                    type = (Class<E>)pt.getActualTypeArguments()[0];
                    break;
                }
            }

            if (t instanceof ParameterizedType) {
                Class<?> k = (Class<?>)((ParameterizedType)t).getRawType();
                t = k.getGenericSuperclass();
            } else {
                Class<?> k = (Class<?>)t;
                t = k.getGenericSuperclass();
            }
        }
    }


    public abstract <T, ID> RuntimeExceptionDao<T, ID> getRuntimeExceptionDao(Class<T> clazz);

    @SuppressWarnings("unchecked")
    public void emptyObjectCache() { getRuntimeExceptionDao(type).clearObjectCache(); }

    public Integer executeRawSQL(String s, String... stringArgs) {
        return getRuntimeExceptionDao(type).executeRaw(s, stringArgs); }

    public Integer executeRawSQLNoArgs(String s) {
        return getRuntimeExceptionDao(type).executeRaw(s); }

    @SuppressWarnings("unchecked")
    public void closeLastIterator() { getRuntimeExceptionDao(type).closeLastIterator(); }

    @SuppressWarnings("unchecked")
    public ConnectionSource getConnectionSource() { return getRuntimeExceptionDao(type).getConnectionSource(); }

    /**
     * countOf yields a long, narrowed here to int.
     */
    @SuppressWarnings("unchecked")
    public Integer count() { return (int) getRuntimeExceptionDao(type).countOf(); }

    public Integer countInPreparedQuery(PreparedQuery<E> pQuery) { return (int) getRuntimeExceptionDao(type).countOf(pQuery);}

    /**
     * True only when the refresh reports exactly one row.
     */
    public Boolean refreshObject(E obj) { return (getRuntimeExceptionDao(type).refresh(obj) == 1); }

    @SuppressWarnings({"unchecked", "BooleanMethodIsAlwaysInverted"})
    public Boolean objectsEqual(E obj1, E obj2) { return (getRuntimeExceptionDao(type).objectsEqual(obj1, obj2)); }

    @SuppressWarnings("unchecked")
    public String objectToString(E obj) { return getRuntimeExceptionDao(type).objectToString(obj); }

    @SuppressWarnings("unchecked")
    public E save(E obj) { if (getRuntimeExceptionDao(type).create(obj) == 1) { return obj; }
    else { return null; } }

    @SuppressWarnings("unchecked")
    public E saveIfNonexistent(E obj) { return getRuntimeExceptionDao(type).createIfNotExists(obj); }

    @SuppressWarnings("unchecked")
    public Boolean saveOrUpdateById(E obj) {
        // Counts as success only when createOrUpdate reports exactly one changed line.
        return (getRuntimeExceptionDao(type).createOrUpdate(obj).getNumLinesChanged() == 1);
    }

    @SuppressWarnings("unchecked")
    public Boolean saveCollection(List<E> newEntries) {
        int counter = 0;
        for (E entry : newEntries) {
            save(entry);
            counter++;
        }
        if (newEntries.size() == counter) {
            return true;
        } else { return false;}
    }

    @SuppressWarnings("unchecked")
    public Boolean saveOrUpdateCollectionByIds(List<E> newEntries) {
        // An empty list returns true, since 0 equals its size.
        int counter = 0;
        for (E entry : newEntries) {
            if (saveOrUpdateById(entry)) {
                counter++;
            }
        }
        if (counter == newEntries.size()) {
            return true;
        } else { return false; }
    }

    @SuppressWarnings("unchecked")
    public Boolean existsById(Integer id) { return (getRuntimeExceptionDao(type).idExists(id)); }

    public E getById(Integer id) {
        // Matches on the "Id" column and returns an entity only when exactly one row matches; zero
        // or several matches give null.
        List<E> result = (List<E>) getCollectionByMatchingValue(ID_COLUMN, id);
        if (result != null) {
            if (result.size() == 1) {
                return result.get(0);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public E getBy_Id(Integer id) {
        // Same as getById but matches the "_id" column.
        List<E> result = (List<E>) getCollectionByMatchingValue(_ID_COLUMN, id);
        if (result != null) {
            if (result.size() == 1) {
                return result.get(0);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public CloseableIterator<E> getIterator() { return getRuntimeExceptionDao(type).iterator(); }

    @SuppressWarnings("unchecked")
    public CloseableIterator<E> getIterator(Integer rowCountFetchSize) { return getRuntimeExceptionDao(type).iterator(rowCountFetchSize); }

    @SuppressWarnings("unchecked")
    public CloseableIterator<E> getIterator(PreparedQuery<E> pQuery) { return getRuntimeExceptionDao(type).iterator(pQuery);  }

    @SuppressWarnings("unchecked")
    public E getFirstByPreparedQuery(PreparedQuery<E> pQuery) { return getRuntimeExceptionDao(type).queryForFirst(pQuery);  }

    @SuppressWarnings("unchecked")
    public CloseableIterator<E> getIterator(PreparedQuery<E> pQuery, Integer rowCountFetchSize) { return getRuntimeExceptionDao(type).iterator(pQuery, rowCountFetchSize); }

    @SuppressWarnings("unchecked")
    public Collection<E> getEntireCollection() { return getRuntimeExceptionDao(type).queryForAll(); }

    @SuppressWarnings("unchecked")
    public Collection<E> getCollectionByMatchingValue(String columnName, Object value) {
        return getRuntimeExceptionDao(type).queryForEq(columnName, value);
    }

    /**
     * @param fieldValues map of <FieldName,FieldValue> which must all match
     * @return Collection of entities whose every field in the "fieldValues" map matches
     * all the associated field values in the "fieldValues" map
     */
    @SuppressWarnings("unchecked")
    public Collection<E> getCollectionByFieldValues(final Map<String, Object> fieldValues) {
        return getRuntimeExceptionDao(type).queryForFieldValues(fieldValues);
    }


    @SuppressWarnings("unchecked")
    public Collection<E> getCollectionByMatchingValuesInSingleColumn(String columnName, List<?> values) {
        try {
            // Builds a WHERE column IN (values) query.
            return getRuntimeExceptionDao(type).queryBuilder()
                .where()
                .in(columnName, values)
                .query();
        } catch (SQLException e) {
            // On SQLException this returns null, not an empty collection.
            StudioKit.debugLog(getTag(), MSG, e);
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    public Collection<E> getCollectionByMatchingProperties(E entity) {
        return getRuntimeExceptionDao(type).queryForMatchingArgs(entity);
    }

    @SuppressWarnings("unchecked")
    public ForeignCollection<?> getEmptyForeignCollection(String fieldName) {return getRuntimeExceptionDao(type).getEmptyForeignCollection(fieldName); }

    /**
     * Returns the entity when exactly one row was updated, otherwise null.
     */
    @SuppressWarnings("unchecked")
    public E update(E entity) { if (getRuntimeExceptionDao(type).update(entity) == 1) { return entity; }
    else { return null; } }

    @SuppressWarnings("unchecked")
    public Integer updateByPreparedUpdate(PreparedUpdate<E> pUpdate) { return getRuntimeExceptionDao(type).update(pUpdate); }

    @SuppressWarnings("unchecked")
    public Boolean updateCollection(List<E> updatedEntries) {
        int counter = 0;
        for (E entry : updatedEntries) {
            update(entry);
            counter++;
        }
        if (updatedEntries.size() == counter) {
            return true;
        } else { return false;}
    }


    @SuppressWarnings("unchecked")
    public Boolean delete(E entity) { return (getRuntimeExceptionDao(type).delete(entity) == 1); }

    @SuppressWarnings({"unchecked", "BooleanMethodIsAlwaysInverted"})
    public Boolean deleteByPreparedDelete(PreparedDelete<E> pDelete) { return (getRuntimeExceptionDao(type).delete(pDelete) == 1); }


    @SuppressWarnings({"unchecked", "BooleanMethodIsAlwaysInverted"})
    public Boolean deleteEntireCollection() {
        try {
            RuntimeExceptionDao<E, ?> dao = getRuntimeExceptionDao(type);
            // The row count is taken before the delete, and the result is true when the
            // unconditioned delete removed that many rows.
            int allItemsCount = (int) dao.countOf();
            return (dao.deleteBuilder().delete() ==  allItemsCount);
        } catch (SQLException e) {
            StudioKit.debugLog(getTag(), MSG, e);
            // Null, not false, signals that the SQL failed.
            return null;
        }
    }


    @SuppressWarnings({"BooleanMethodIsAlwaysInverted", "unchecked"})
    public Boolean deleteItemsFromCollectionByMatchingValue(String columnName, Object value) {
        try {
            RuntimeExceptionDao<E, ?> dao = getRuntimeExceptionDao(type);

            // True when at least one row had the value; no match gives false and a SQLException
            // gives null.
            return (dao.delete((PreparedDelete<E>) (dao.deleteBuilder()
                .where()
                .eq(columnName, value))
                .prepare()) > 0);
        } catch (SQLException e) {
            StudioKit.debugLog(getTag(), MSG, e);
            return null;
        }
    }

}
