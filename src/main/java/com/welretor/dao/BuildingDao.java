/*
 * Maps Building objects to rows of the BUILDING table for greenDAO, keyed by the text column
 * BUILDING_ID. The static createTable and dropTable manage the schema. AbstractDao calls
 * bindValues to copy an entity into a prepared statement, and readKey or readEntity to turn a
 * cursor row back into a key or a Building. All of them address the nineteen columns by the
 * Properties ordinals 0 to 18, so the CREATE TABLE text, both bindValues methods and both
 * readEntity methods must keep that order. The two Date fields are stored as epoch milliseconds,
 * and the apartments list of Building is not stored.
 */
package com.welretor.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

/** 
 * DAO for table "BUILDING".
*/
public class BuildingDao extends AbstractDao<Building, String> {

    public static final String TABLENAME = "BUILDING";

    /**
     * Properties of entity Building.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * This is the only property flagged as primary key, and its ordinal 0 is why readKey reads
         * at offset + 0.
         */
        public final static Property BuildingId = new Property(0, String.class, "buildingId", true, "BUILDING_ID");
        public final static Property BuildingName = new Property(1, String.class, "buildingName", false, "BUILDING_NAME");
        public final static Property Description = new Property(2, String.class, "description", false, "DESCRIPTION");
        public final static Property NatureId = new Property(3, Integer.class, "natureId", false, "NATURE_ID");
        /**
         * Declared with java.util.Date but mapped to an INTEGER column; bindValues and readEntity
         * convert to and from milliseconds.
         */
        public final static Property FoundDate = new Property(4, java.util.Date.class, "foundDate", false, "FOUND_DATE");
        public final static Property LegalPerson = new Property(5, String.class, "legalPerson", false, "LEGAL_PERSON");
        public final static Property Contact = new Property(6, String.class, "contact", false, "CONTACT");
        public final static Property ContactNumber = new Property(7, String.class, "contactNumber", false, "CONTACT_NUMBER");
        public final static Property Email = new Property(8, String.class, "email", false, "EMAIL");
        public final static Property Address = new Property(9, String.class, "address", false, "ADDRESS");
        public final static Property Website = new Property(10, String.class, "website", false, "WEBSITE");
        public final static Property FloorArea = new Property(11, Integer.class, "floorArea", false, "FLOOR_AREA");
        public final static Property BuildArea = new Property(12, Integer.class, "buildArea", false, "BUILD_AREA");
        public final static Property SurfacePicture = new Property(13, String.class, "surfacePicture", false, "SURFACE_PICTURE");
        public final static Property Note = new Property(14, String.class, "note", false, "NOTE");
        public final static Property Coordinate = new Property(15, String.class, "coordinate", false, "COORDINATE");
        public final static Property DurableYears = new Property(16, Integer.class, "durableYears", false, "DURABLE_YEARS");
        public final static Property CreateTime = new Property(17, java.util.Date.class, "createTime", false, "CREATE_TIME");
        public final static Property Status = new Property(18, Integer.class, "status", false, "STATUS");
    }


    /**
     * Builds the DAO from the config alone, without an owning DaoSession.
     */
    public BuildingDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Also hands the owning DaoSession to AbstractDao.
     */
    public BuildingDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "BUILDING" (...),
        // so an already created table is left as is instead of raising a SQLite error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"BUILDING\" (" + //
                "\"BUILDING_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: buildingId
                "\"BUILDING_NAME\" TEXT," + // 1: buildingName
                "\"DESCRIPTION\" TEXT," + // 2: description
                "\"NATURE_ID\" INTEGER," + // 3: natureId
                "\"FOUND_DATE\" INTEGER," + // 4: foundDate
                "\"LEGAL_PERSON\" TEXT," + // 5: legalPerson
                "\"CONTACT\" TEXT," + // 6: contact
                "\"CONTACT_NUMBER\" TEXT," + // 7: contactNumber
                "\"EMAIL\" TEXT," + // 8: email
                "\"ADDRESS\" TEXT," + // 9: address
                "\"WEBSITE\" TEXT," + // 10: website
                "\"FLOOR_AREA\" INTEGER," + // 11: floorArea
                "\"BUILD_AREA\" INTEGER," + // 12: buildArea
                "\"SURFACE_PICTURE\" TEXT," + // 13: surfacePicture
                "\"NOTE\" TEXT," + // 14: note
                "\"COORDINATE\" TEXT," + // 15: coordinate
                "\"DURABLE_YEARS\" INTEGER," + // 16: durableYears
                "\"CREATE_TIME\" INTEGER," + // 17: createTime
                "\"STATUS\" INTEGER);"); // 18: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // For example, ifExists true gives DROP TABLE IF EXISTS "BUILDING", which succeeds even
        // when the table is absent; with false, a missing table is an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BUILDING\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Building entity) {
        // Clearing first makes every nullable field skipped below bind as NULL rather than keep
        // the value from the statement's previous use.
        stmt.clearBindings();
 
        // The key is bound with no null check because BUILDING_ID is NOT NULL; buildingId must be
        // set before insert or update.
        stmt.bindString(1, entity.getBuildingId());
 
        String buildingName = entity.getBuildingName();
        if (buildingName != null) {
            // Strings are bound only when non-null, so an empty string is still written as text
            // and stays distinct from NULL.
            stmt.bindString(2, buildingName);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
 
        Integer natureId = entity.getNatureId();
        if (natureId != null) {
            // Integer values widen to long for bindLong. readEntity narrows them back with getInt,
            // which is exact because they started as int.
            stmt.bindLong(4, natureId);
        }
 
        java.util.Date foundDate = entity.getFoundDate();
        if (foundDate != null) {
            // A Date becomes its getTime() value in milliseconds since the epoch; for example, new
            // Date(1000) is stored as 1000 and read back as new Date(1000).
            stmt.bindLong(5, foundDate.getTime());
        }
 
        String legalPerson = entity.getLegalPerson();
        if (legalPerson != null) {
            stmt.bindString(6, legalPerson);
        }
 
        String contact = entity.getContact();
        if (contact != null) {
            stmt.bindString(7, contact);
        }
 
        String contactNumber = entity.getContactNumber();
        if (contactNumber != null) {
            stmt.bindString(8, contactNumber);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(9, email);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(10, address);
        }
 
        String website = entity.getWebsite();
        if (website != null) {
            stmt.bindString(11, website);
        }
 
        Integer floorArea = entity.getFloorArea();
        if (floorArea != null) {
            stmt.bindLong(12, floorArea);
        }
 
        Integer buildArea = entity.getBuildArea();
        if (buildArea != null) {
            stmt.bindLong(13, buildArea);
        }
 
        String surfacePicture = entity.getSurfacePicture();
        if (surfacePicture != null) {
            stmt.bindString(14, surfacePicture);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(15, note);
        }
 
        String coordinate = entity.getCoordinate();
        if (coordinate != null) {
            stmt.bindString(16, coordinate);
        }
 
        Integer durableYears = entity.getDurableYears();
        if (durableYears != null) {
            stmt.bindLong(17, durableYears);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            // createTime uses the same millisecond encoding as foundDate, at parameter 18 for
            // column ordinal 17.
            stmt.bindLong(18, createTime.getTime());
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            // Parameter indices are one-based, so the last ordinal, 18 (status), binds at index
            // 19.
            stmt.bindLong(19, status);
        }
    }

    /**
     * Mirrors the DatabaseStatement version for Android's own SQLiteStatement; any column change
     * must be made in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Building entity) {
        stmt.clearBindings();
 
        // Android's SQLiteStatement.bindString throws IllegalArgumentException when given null, so
        // a Building without a buildingId fails here.
        stmt.bindString(1, entity.getBuildingId());
 
        String buildingName = entity.getBuildingName();
        if (buildingName != null) {
            stmt.bindString(2, buildingName);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }
 
        Integer natureId = entity.getNatureId();
        if (natureId != null) {
            stmt.bindLong(4, natureId);
        }
 
        java.util.Date foundDate = entity.getFoundDate();
        if (foundDate != null) {
            stmt.bindLong(5, foundDate.getTime());
        }
 
        String legalPerson = entity.getLegalPerson();
        if (legalPerson != null) {
            stmt.bindString(6, legalPerson);
        }
 
        String contact = entity.getContact();
        if (contact != null) {
            stmt.bindString(7, contact);
        }
 
        String contactNumber = entity.getContactNumber();
        if (contactNumber != null) {
            stmt.bindString(8, contactNumber);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(9, email);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(10, address);
        }
 
        String website = entity.getWebsite();
        if (website != null) {
            stmt.bindString(11, website);
        }
 
        Integer floorArea = entity.getFloorArea();
        if (floorArea != null) {
            stmt.bindLong(12, floorArea);
        }
 
        Integer buildArea = entity.getBuildArea();
        if (buildArea != null) {
            stmt.bindLong(13, buildArea);
        }
 
        String surfacePicture = entity.getSurfacePicture();
        if (surfacePicture != null) {
            stmt.bindString(14, surfacePicture);
        }
 
        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(15, note);
        }
 
        String coordinate = entity.getCoordinate();
        if (coordinate != null) {
            stmt.bindString(16, coordinate);
        }
 
        Integer durableYears = entity.getDurableYears();
        if (durableYears != null) {
            stmt.bindLong(17, durableYears);
        }
 
        java.util.Date createTime = entity.getCreateTime();
        if (createTime != null) {
            stmt.bindLong(18, createTime.getTime());
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(19, status);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is the first column of this entity within the cursor row. BUILDING_ID is ordinal
        // 0, so the key is read at offset itself.
        return cursor.getString(offset + 0);
    }    

    @Override
    public Building readEntity(Cursor cursor, int offset) {
        // Each nullable column is tested with isNull first because getInt and getLong cannot
        // return null, and the two date columns become null rather than a Date. BUILDING_ID is
        // read directly because the schema forbids NULL there. The values are passed by position,
        // so they must follow the constructor's parameter order.
        Building entity = new Building( //
            cursor.getString(offset + 0), // buildingId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // buildingName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // description
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // natureId
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // foundDate
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // legalPerson
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // contact
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // contactNumber
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // email
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // address
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // website
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // floorArea
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // buildArea
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // surfacePicture
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // note
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // coordinate
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // durableYears
            cursor.isNull(offset + 17) ? null : new java.util.Date(cursor.getLong(offset + 17)), // createTime
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18) // status
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Building entity, int offset) {
        // Refreshes an existing instance in place, overwriting all nineteen fields including the
        // key; the apartments list is left as it was.
        entity.setBuildingId(cursor.getString(offset + 0));
        entity.setBuildingName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setNatureId(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        // Uses the same null-to-null, milliseconds-to-Date conversion as the constructing
        // readEntity.
        entity.setFoundDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setLegalPerson(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setContact(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setContactNumber(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setEmail(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAddress(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setWebsite(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setFloorArea(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setBuildArea(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setSurfacePicture(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setNote(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setCoordinate(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setDurableYears(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setCreateTime(cursor.isNull(offset + 17) ? null : new java.util.Date(cursor.getLong(offset + 17)));
        entity.setStatus(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
     }
    
    @Override
    protected final String updateKeyAfterInsert(Building entity, long rowId) {
        // BUILDING_ID is a caller-supplied text key, so the rowId returned by the insert is not
        // used and the existing buildingId is returned.
        return entity.getBuildingId();
    }
    
    @Override
    public String getKey(Building entity) {
        // Returns null for a null entity rather than throwing.
        if(entity != null) {
            return entity.getBuildingId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Building entity) {
        // Dereferences entity directly, so callers must pass a non-null Building; a Building whose
        // buildingId is null reports no key.
        return entity.getBuildingId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that Building rows may be updated.
        return true;
    }
    
}
