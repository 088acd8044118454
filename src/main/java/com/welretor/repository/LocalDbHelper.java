/*
 * Reads and writes a building → apartment → floor → location hierarchy in the app's
 * greenDAO-backed SQLite database, reached through the DaoSession held by EwinApplication. The
 * class keeps no fields. Methods fetch the session, and usually the database, on every call and
 * fall back to an empty or null result when either is missing. Reads use either greenDAO query
 * builders or raw SQL, and raw rows are mapped by column position in toBuilding, toApartment,
 * toFloor and toLocation. The mission methods build SQL per mission type to narrow each level to
 * sites linked to a mission, and their pending variants drop sites that already have a record. The
 * id-change methods rewrite a row and its dependent rows inside one transaction.
 */
package com.welretor.repository;

import android.database.Cursor;
import android.database.SQLException;

import com.welretor.EwinApplication;
import com.welretor.bean.EquipmentQueryCondition;
import com.welretor.dao.Apartment;
import com.welretor.dao.ApartmentDao;
import com.welretor.dao.Building;
import com.welretor.dao.BuildingDao;
import com.welretor.dao.DaoSession;
import com.welretor.dao.EquipmentSiteRelation;
import com.welretor.dao.Floor;
import com.welretor.dao.FloorDao;
import com.welretor.dao.InspectionMission;
import com.welretor.dao.KeepWatchMission;
import com.welretor.dao.Location;
import com.welretor.dao.LocationDao;
import com.welretor.manager.EquipmentManager;
import com.welretor.util.DateUtils;
import com.welretor.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.query.DeleteQuery;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * 负责和位置相关业务的数据库操作
 */

public class LocalDbHelper {

    /**
     * 查询所有楼栋ID
     */
    public List<String> getBuildingIds() {
        // Collects the BUILDING_ID of every building row, whatever its status, in ascending order.
        // A missing session or database gives an empty list.
        Cursor cursor = null;
        List<String> ids = new ArrayList<>();
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession != null) {
                String sql = "select BUILDING_ID from BUILDING  ORDER BY BUILDING_ID ASC";
                Database database = daoSession.getDatabase();
                if (database != null) {
                    cursor = database.rawQuery(sql, new String[]{});
                    while (cursor.moveToNext()) {
                        String id = cursor.getString(0);
                        ids.add(id);
                    }
                    cursor.close();
                    // Nulling the reference after the in-try close means the finally block closes
                    // the cursor only when an exception interrupted the loop.
                    cursor = null;
                }
            }

        } catch (Exception e) {
            // Failures are printed and swallowed. Ids added before the failure are still returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ids;
    }

    /**
     * 查询当前用户绑定的状态正常的楼栋
     */
    public List<Building> getUserBuildings() {
        // Returns buildings linked to the current user through USER_BUILDING_REL that have status
        // 0, oldest CREATE_TIME first. The list is empty when the session or database is missing
        // or the query fails.
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        List<Building> buildings = new ArrayList<>();
        if (daoSession != null) {
            // The WHERE test on r.UNIQUE_ID discards buildings without a relation row, so the LEFT
            // JOIN acts as an inner join. SELECT * lists the BUILDING columns before the relation
            // columns, which lets toBuilding read columns 0 to 18 by position and ignore the rest.
            String sql = "SELECT * from BUILDING b LEFT JOIN USER_BUILDING_REL r on r.BUILDING_ID = b.BUILDING_ID WHERE r.UNIQUE_ID= ? and b.STATUS = ? ORDER BY CREATE_TIME ASC ";

            Cursor cursor = null;
            try {
                Database database = daoSession.getDatabase();
                if (database == null) {
                    // Returning here still runs the finally block, which skips the cursor because
                    // it is still null.
                    return buildings;
                }
                // Arguments are bound in placeholder order: the user's unique id for r.UNIQUE_ID,
                // then 0 for b.STATUS, both as strings because rawQuery takes only String
                // arguments.
                cursor = database.rawQuery(sql, new String[]{String.valueOf(EwinApplication.getUserUniqueId()), String.valueOf(0)});
                while (cursor.moveToNext()) {
                    Building building = toBuilding(cursor);
                    buildings.add(building);

                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                if (cursor != null) {
                    cursor.close();
                }

            }


        }
        return buildings;
    }

    /**
     * 查询所有状态正常的楼栋
     */
    public List<Building> getActiveBuildings() {

        // Uses the greenDAO query builder instead of a cursor. There is no try block, so
        // exceptions from qb.list() reach the caller, unlike in the raw-SQL lookups.
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        List<Building> buildings;
        if (daoSession != null) {
            QueryBuilder<Building> qb = daoSession.getBuildingDao().queryBuilder();
            // Same filter and order as getBuildingPage but without paging, so a page from there is
            // a slice of this list while the table is unchanged.
            qb.where(BuildingDao.Properties.Status.eq(0));
            qb.orderAsc(BuildingDao.Properties.CreateTime);
            buildings = qb.list();
        } else {
            buildings = new ArrayList<>();
        }
        return buildings;
    }

    /**
     * 分页查询楼栋
     */
    public List<Building> getBuildingPage(int page, int rows) {
        int offset;
        // page is 1-based. Page 1 with rows 20 gives offset 0; page 3 gives offset 40, so that
        // call returns results 41 to 60 of the ordered list.
        offset = (page - 1) * rows;
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        List<Building> buildings;
        if (daoSession != null) {
            QueryBuilder<Building> qb = daoSession.getBuildingDao().queryBuilder();
            qb.where(BuildingDao.Properties.Status.eq(0));
            qb.orderAsc(BuildingDao.Properties.CreateTime);
            qb.offset(offset);
            // rows serves as both the page size and the LIMIT, so the last page can hold fewer
            // than rows entries.
            qb.limit(rows);
            buildings = qb.list();
        } else {
            buildings = new ArrayList<>();
        }
        return buildings;
    }


    public Building getBuilding(String buildingId) {
        // Looks up one building by id with raw SQL. Returns null when the session or database is
        // missing, no row matches, or the query throws.
        Cursor cursor = null;
        Building building = null;
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession == null) {
                return null;
            }
            Database database = daoSession.getDatabase();
            if (database == null) {
                return null;
            }
            // SQLite identifiers are case-insensitive, so the lowercase building and building_id
            // match the upper-case names used elsewhere in this class.
            cursor = database.rawQuery("select * from building where building_id=?", new String[]{buildingId});
            while (cursor.moveToNext()) {
                // building is overwritten on each row, so if the id matched several rows the last
                // one read would be returned.
                building = toBuilding(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is released on both the normal path and the exception path. A null cursor
            // means the query never ran.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return building;
    }

    public Apartment getApartment(long apartmentId) {
        // Same pattern as getBuilding for the apartment table. The long id is passed as its
        // decimal string because rawQuery binds only String arguments.
        Cursor cursor = null;
        Apartment apartment = null;
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession == null) {
                return null;
            }
            Database database = daoSession.getDatabase();
            if (database == null) {
                return null;
            }
            cursor = database.rawQuery("select * from apartment where apartment_id=?", new String[]{String.valueOf(apartmentId)});
            while (cursor.moveToNext()) {
                apartment = toApartment(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return apartment;
    }

    public Floor getFloor(long floorId) {
        // Same lookup pattern for one floor. updateFloorId calls it after beginning its
        // transaction to decide whether the target floor id is already stored.
        Cursor cursor = null;
        Floor floor = null;
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession == null) {
                return null;
            }
            Database database = daoSession.getDatabase();
            if (database == null) {
                return null;
            }
            cursor = database.rawQuery("select * from floor where floor_id=?", new String[]{String.valueOf(floorId)});
            while (cursor.moveToNext()) {
                floor = toFloor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return floor;
    }

    public Location getLocation(long locationId) {
        // Same lookup pattern for one location. updateLocationId calls it inside its transaction
        // to choose between renaming and merging.
        Cursor cursor = null;
        Location location = null;
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession == null) {
                return null;
            }
            Database database = daoSession.getDatabase();
            if (database == null) {
                return null;
            }
            cursor = database.rawQuery("select * from location where location_id=?", new String[]{String.valueOf(locationId)});
            while (cursor.moveToNext()) {
                location = toLocation(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return location;
    }

    /**
     * if the apartment id is not exists, save the instance
     */
    public void saveApartment(Apartment apartment) {
        // Inserts the apartment only when no row with its ApartmentId exists. An existing row is
        // left untouched, so field changes on the argument are not written; replaceApartment
        // overwrites instead.
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            ApartmentDao apartmentDao = daoSession.getApartmentDao();
            QueryBuilder<Apartment> qb = apartmentDao.queryBuilder();
            qb.where(ApartmentDao.Properties.ApartmentId.eq(apartment.getApartmentId()));
            // greenDAO's unique() returns null when nothing matches, and that is the only case
            // that reaches the insert.
            Apartment a = qb.unique();
            if (a == null) {
                // Because absence was just checked, insertOrReplace acts as a plain insert here.
                apartmentDao.insertOrReplace(apartment);
            }
        }
    }

    /**
     * if the building id is not exists, save the instance
     */
    public void saveBuilding(Building building) {
        // Insert-if-absent for buildings, keyed on BuildingId. An existing building row stays as
        // it is, including its status.
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            BuildingDao buildingDao = daoSession.getBuildingDao();
            QueryBuilder<Building> qb = buildingDao.queryBuilder();
            qb.where(BuildingDao.Properties.BuildingId.eq(building.getBuildingId()));

            Building b = qb.unique();
            if (b == null) {
                buildingDao.insertOrReplace(building);
            }
        }
    }

    /**
     * if the floor id is not exists, save the instance
     */
    public void saveFloor(Floor floor) {
        // Insert-if-absent for floors, keyed on FloorId. An existing floor row stays as it is.
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            FloorDao floorDao = daoSession.getFloorDao();
            QueryBuilder<Floor> qb = floorDao.queryBuilder();
            qb.where(FloorDao.Properties.FloorId.eq(floor.getFloorId()));
            Floor f = qb.unique();
            if (f == null) {
                floorDao.insertOrReplace(floor);
            }
        }
    }

    public void saveFloors(List<Floor> floors) {
        // Unlike saveFloor, every floor in the list is written with insertOrReplace inside one
        // transaction, so stored rows with the same key are overwritten rather than kept.
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            FloorDao floorDao = daoSession.getFloorDao();
            floorDao.insertOrReplaceInTx(floors);
        }

    }

    /**
     * if the apartment id is exists, replace the instance
     */
    public void replaceApartment(Apartment apartment) {
        // Writes the apartment without checking first: a row with the same key is replaced,
        // otherwise a new row is inserted.
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            ApartmentDao apartmentDao = daoSession.getApartmentDao();
            apartmentDao.insertOrReplace(apartment);
        }
    }

    public void replaceApartments(List<Apartment> apartments) {
        // Bulk form of replaceApartment. insertOrReplaceInTx writes the whole list in a single
        // transaction.
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            ApartmentDao apartmentDao = daoSession.getApartmentDao();
            apartmentDao.insertOrReplaceInTx(apartments);
        }
    }

    /**
     * if the building id is exists, replace the instance
     */
    public void replaceBuilding(Building building) {
        // Overwrites or inserts the building with no existence check. It is the counterpart of the
        // insert-only saveBuilding.
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            BuildingDao buildingDao = daoSession.getBuildingDao();
            buildingDao.insertOrReplace(building);
        }
    }


    public List<Apartment> getApartmentsByBuilding(String buildingId) {

        // Apartments of one building with status 0, in ascending ApartmentId order. The list is
        // empty when there is no session.
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        List<Apartment> apartments;
        if (daoSession != null) {
            ApartmentDao apartmentDao = daoSession.getApartmentDao();

            QueryBuilder<Apartment> qb = apartmentDao.queryBuilder();
            // Conditions passed together to where() are combined with AND.
            qb.where(ApartmentDao.Properties.BuildingId.eq(buildingId), ApartmentDao.Properties.Status.eq(0));
            qb.orderAsc(ApartmentDao.Properties.ApartmentId);
            apartments = qb.list();

        } else {
            apartments = new ArrayList<>();
        }
        return apartments;
    }

    public List<Floor> getFloorsByApartment(long apartmentId) {

        // Floors of one apartment with status 0 only, ordered by FloorId. Floors with any other
        // status are left out, unlike getActiveFloorsByApartment.
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        List<Floor> floors;
        if (daoSession != null) {
            FloorDao floorDao = daoSession.getFloorDao();

            QueryBuilder<Floor> qb = floorDao.queryBuilder();
            qb.where(FloorDao.Properties.ApartmentId.eq(apartmentId), FloorDao.Properties.Status.eq(0));
            qb.orderAsc(FloorDao.Properties.FloorId);
            floors = qb.list();
        } else {
            floors = new ArrayList<>();
        }
        return floors;
    }

    public List<Floor> getActiveFloorsByApartment(long apartmentId) {

        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        List<Floor> floors;
        if (daoSession != null) {
            FloorDao floorDao = daoSession.getFloorDao();

            QueryBuilder<Floor> qb = floorDao.queryBuilder();
            // The two separate where() calls are ANDed. Excluding only -11 keeps floors of every
            // other status, including the status 10 rows that getPendingFloors reads, which
            // getFloorsByApartment would drop.
            qb.where(FloorDao.Properties.ApartmentId.eq(apartmentId));
            qb.where(FloorDao.Properties.Status.notEq(-11));
            qb.orderAsc(FloorDao.Properties.FloorId);
            floors = qb.list();
        } else {
            floors = new ArrayList<>();
        }
        return floors;
    }

    public List<Location> getLocationsByFloor(long floorId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        // Locations on one floor with status 0. No orderAsc is set, so the row order is whatever
        // SQLite returns.
        List<Location> locations;
        if (daoSession != null) {
            LocationDao locationDao = daoSession.getLocationDao();
            QueryBuilder<Location> qb = locationDao.queryBuilder();
            qb.where(LocationDao.Properties.FloorId.eq(floorId), LocationDao.Properties.Status.eq(0));
            locations = qb.list();
        } else {
            locations = new ArrayList<>();
        }
        return locations;
    }

    public List<Location> getActiveLocationsByFloor(long floorId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        List<Location> locations;
        if (daoSession != null) {
            LocationDao locationDao = daoSession.getLocationDao();
            QueryBuilder<Location> qb = locationDao.queryBuilder();
            // Every status except -11 passes, so for the same floor this list contains everything
            // getLocationsByFloor returns.
            qb.where(LocationDao.Properties.FloorId.eq(floorId));
            qb.where(LocationDao.Properties.Status.notEq(-11));
            locations = qb.list();
        } else {
            locations = new ArrayList<>();
        }
        return locations;
    }


    public List<Location> getLocationPageByFloor(long floorId, int offset, int rows) {


        // Here offset is a row count, not a page number as in getBuildingPage. Offset 20 with rows
        // 10 returns the 21st to 30th status-0 location of the floor by LocationId.
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        List<Location> locations;
        if (daoSession != null) {
            LocationDao locationDao = daoSession.getLocationDao();
            QueryBuilder<Location> qb = locationDao.queryBuilder();
            qb.where(LocationDao.Properties.FloorId.eq(floorId), LocationDao.Properties.Status.eq(0));
            qb.orderAsc(LocationDao.Properties.LocationId);
            qb.offset(offset);
            qb.limit(rows);
            locations = qb.list();
        } else {
            locations = new ArrayList<>();
        }
        return locations;
    }

    public List<Location> getLocationPageByApartment(long apartmentId, int offset, int rows) {


        // Pages through the status-0 locations on every floor of one apartment by joining LOCATION
        // to FLOOR to APARTMENT. The list is empty when the session or database is missing or the
        // query fails.
        List<Location> locations = new ArrayList<>();
        Cursor cursor = null;
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession == null) {
                return locations;
            }
            Database database = daoSession.getDatabase();
            if (database == null) {
                return locations;
            }
            // The WHERE on a.APARTMENT_ID drops locations whose floor or apartment is missing, so
            // the LEFT joins act as inner joins. GROUP BY LOCATION_ID gives one row per location.
            // SQLite reads 'limit ?,?' as offset then count, so arguments (7, 0, 20, 10) skip
            // twenty locations and return up to ten. No ORDER BY is given.
            cursor = database.rawQuery("select l.* from Location l LEFT join FLOOR f on l.FLOOR_ID=f.FLOOR_ID LEFT join Apartment a on f.APARTMENT_ID=a.APARTMENT_ID where a.APARTMENT_ID=? And l.status=? GROUP BY l.LOCATION_ID limit ?,?", new String[]{String.valueOf(apartmentId), String.valueOf(0), String.valueOf(offset), String.valueOf(rows)});
            while (cursor.moveToNext()) {
                Location location = toLocation(cursor);
                locations.add(location);
            }
            // The cursor is closed here on success, and the isClosed test in finally then skips a
            // second close.
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return locations;
    }

    public List<Location> getLocationPageByBuilding(String buildingId, int offset, int rows) {


        // Same paging as getLocationPageByApartment, widened to every apartment of one building by
        // an extra join to BUILDING.
        List<Location> locations = new ArrayList<>();
        Cursor cursor = null;
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession == null) {
                return locations;
            }
            Database database = daoSession.getDatabase();
            if (database == null) {
                return locations;
            }
            // Arguments are bound in order: buildingId, status 0, offset, rows. As before, the
            // LIMIT pair takes the offset first.
            cursor = database.rawQuery("select l.* from Location l LEFT join FLOOR f on l.FLOOR_ID=f.FLOOR_ID LEFT join Apartment a on f.APARTMENT_ID=a.APARTMENT_ID  LEFT join BUILDING b on b.BUILDING_ID=a.BUILDING_ID where b.BUILDING_ID=? and l.status=? GROUP BY l.LOCATION_ID limit ?,?", new String[]{buildingId, String.valueOf(0), String.valueOf(offset), String.valueOf(rows)});
            while (cursor.moveToNext()) {
                Location location = toLocation(cursor);
                locations.add(location);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return locations;
    }

    public void saveFloorWithLocations(Floor floor) {
        // Writes the floor with insertOrReplace, then each attached location. No transaction wraps
        // these steps, so a failure partway leaves the floor and the earlier locations saved.
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            FloorDao floorDao = daoSession.getFloorDao();
            floorDao.insertOrReplace(floor);
            // A null or empty location list saves only the floor.
            if (floor.getLocations() != null && floor.getLocations().size() > 0) {
                for (Location location : floor.getLocations()) {
                    // Each location is re-pointed at this floor's id before it is saved,
                    // overriding any floor id it already carried.
                    location.setFloorId(floor.getFloorId());
                    this.saveLocation(location);
                }
            }
        }
    }

    public void saveLocation(Location location) {
        // Writes one location with insertOrReplace, replacing any row with the same key.
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            LocationDao locationDao = daoSession.getLocationDao();
            locationDao.insertOrReplace(location);
        }
    }

    public void saveLocationIfAbsent(Location location) {
        // Saves the location only when its LocationId is not yet stored. An existing row is left
        // as it is.
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            LocationDao locationDao = daoSession.getLocationDao();
            QueryBuilder<Location> qb = locationDao.queryBuilder();
            // in() with a single value matches the same rows as eq().
            qb.where(LocationDao.Properties.LocationId.in(location.getLocationId()));
            Location l = qb.unique();
            if (l == null) {
                locationDao.insertOrReplace(location);
            }
        }
    }

    public void saveLocations(List<Location> locations) {
        // Writes the whole list with insertOrReplace in one transaction, overwriting rows that
        // share a key.
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            LocationDao locationDao = daoSession.getLocationDao();
            locationDao.insertOrReplaceInTx(locations);
        }

    }

    /**
     * when modified the created floor ,update the child data
     *
     * @param oldFloorId 原floor id
     * @param floorId    新floor id
     */
    public void updateFloorId(long oldFloorId, long floorId) {
        // Moves a floor, and everything that points at it, from oldFloorId to floorId in one
        // transaction. It first renames or merges the floor row, then re-points locations and site
        // relations. Failures are logged and rolled back, and nothing is reported to the caller.
        Database database = null;
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession == null) {
                // These returns happen before beginTransaction. database is either still null or
                // null from getDatabase, so finally does not end a transaction that was never
                // begun.
                return;
            }
            database = daoSession.getDatabase();
            if (database == null) {
                return;
            }
            database.beginTransaction();
            // The lookup runs after beginTransaction. It decides whether the old floor row is
            // renamed or merged into one that already exists.
            final Floor newFloor = getFloor(floorId);
            if (newFloor == null) {
                EwinApplication.getLogger().debug("[DB]  new floor not exists,update oldFloorId to newFloorId,new floorId:" + floorId + ",old floorId:" + oldFloorId);
                // Rename case, e.g. old 5 and new 9 with no floor 9 stored: row 5 becomes row 9
                // and its status is set to 0.
                database.execSQL("update FLOOR set floor_id = ? , status = ? where floor_id = ?", new String[]{String.valueOf(floorId), String.valueOf(0), String.valueOf(oldFloorId)});
            } else {
                //删除旧的floor
                EwinApplication.getLogger().debug("[DB]  new floor exists,delete oldFloor,new floorId:" + floorId + ",old floorId:" + oldFloorId);
                // Merge case: floorId already exists, so the old row is deleted rather than
                // renamed onto a taken id. The surviving row is then set to status 0.
                database.execSQL("delete from floor where floor_id = ?", new String[]{String.valueOf(oldFloorId)});
                //更新状态
                database.execSQL("update FLOOR set status = ? where floor_id = ?", new String[]{String.valueOf(0), String.valueOf(floorId)});
            }
            //更新旧floor关联的子表记录
            final String floorIdS = String.valueOf(oldFloorId);
            // Locations moved off the old floor get status 10, which is the value
            // getPendingLocations selects.
            final String flag2 = String.valueOf(10);
            // The WHERE uses the old id. In the example, every location on floor 5 moves to floor
            // 9, whichever branch ran above.
            database.execSQL("update location set floor_id =?, status = ? where floor_id = ?", new String[]{String.valueOf(floorId), flag2, floorIdS});
            // Site relations would keep the old floor id unless they are re-pointed here in the
            // same transaction.
            database.execSQL("update EQUIPMENT_SITE_RELATION set floor_id = ? where floor_id = ?", new String[]{String.valueOf(floorId), String.valueOf(oldFloorId)});
            // Reached only when every statement succeeded. Any exception above skips it, so
            // endTransaction rolls back all the changes together.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            EwinApplication.getLogger().debug("[DB]  update floorId failed,new floorId:" + floorId + ",old floorId:" + oldFloorId + ",error:" + e.getMessage());
        } finally {
            if (database != null) {
                // Ends the transaction begun above. It commits or rolls back depending on whether
                // setTransactionSuccessful ran.
                database.endTransaction();
            }

        }
    }

    /**
     * when modified the created location ,update the child data
     *
     * @param oldLocationId 原locationId id
     * @param newLocationId 新locationId
     */
    public void updateLocationId(long oldLocationId, long newLocationId) {
        // Moves a location id the same way updateFloorId moves a floor id. It also resets
        // equipment at the old location from status 12 to status 10. Errors are logged and roll
        // back the whole transaction.
        Database database = null;
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession == null) {
                return;
            }
            database = daoSession.getDatabase();
            if (database == null) {
                return;
            }
            database.beginTransaction();
            // This looks up the new id to decide between renaming the old row and deleting it.
            final Location newLocation = getLocation(newLocationId);
            // Rename case, e.g. old 30 and new 31 with no location 31 stored: row 30 becomes row
            // 31 with status 0.
            if (newLocation == null) {
                EwinApplication.getLogger().debug("[DB]  new location not exists,update oldLocationId to newLocationId,newLocationId:" + newLocationId + ",oldLocationId:" + oldLocationId);
                database.execSQL("update location set location_id = ?,status = ? where location_id = ?", new String[]{String.valueOf(newLocationId), String.valueOf(0), String.valueOf(oldLocationId)});
            } else {
                //删除旧的location
                EwinApplication.getLogger().debug("[DB]  new location exists,delete old Location,newLocationId:" + newLocationId + ",oldLocationId:" + oldLocationId);
                // Merge case: the new id already exists, so the old row is deleted and the
                // existing row is set to status 0.
                database.execSQL("delete from location where location_id = ?", new String[]{String.valueOf(oldLocationId)});
                //更新状态
                database.execSQL("update location set status = ? where location_id = ?", new String[]{String.valueOf(0), String.valueOf(newLocationId)});
            }
            // Equipment ids are looked up by the old location id, before the relation rows below
            // are moved to the new id.
            final List<String> equipmentIds = EquipmentManager.getInstance().listIdsByLocation(oldLocationId);
            for (String equipmentId : equipmentIds) {
                //旧location关联的设备，状态为12的改为10
                EwinApplication.getLogger().debug("[DB]  update equipment oldLocationId to newLocationId and status,equipmentId:" + equipmentId + " newLocationId:" + newLocationId + ",oldLocationId:" + oldLocationId + "old status:12 new status：10");
                // The status = 12 condition limits the change: equipment with any other status is
                // left alone. One statement runs per id, all inside the transaction.
                database.execSQL("update equipment set status = ? where equipment_id = ? and status = 12", new String[]{String.valueOf(10), equipmentId});
            }

            EwinApplication.getLogger().debug("[DB]  update equipment_site_relation oldLocationId to newLocationId , newLocationId:" + newLocationId + ",oldLocationId:" + oldLocationId);
            // Relation rows are re-pointed last, just before the transaction is marked successful.
            database.execSQL("update EQUIPMENT_SITE_RELATION set location_id = ? where location_id = ?", new String[]{String.valueOf(newLocationId), String.valueOf(oldLocationId)});
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            EwinApplication.getLogger().debug("[DB]  update locationId failed,newLocationId:" + newLocationId + ",oldLocationId:" + oldLocationId + ",error:" + e.getMessage());
        } finally {
            if (database != null) {
                // Ends the transaction begun above on both the success path and the failure path.
                database.endTransaction();
            }
        }
    }

    public List<Location> getPendingLocations() {
        // Locations with status 10, which is the status updateFloorId gives locations moved to a
        // new floor. The list is empty on a missing session or database or a failed query.
        Cursor cursor = null;
        List<Location> list = new ArrayList<>();
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession == null) {
                return list;
            }
            Database database = daoSession.getDatabase();
            if (database == null) {
                return list;
            }
            // Rows are mapped with toLocation, so the select * column order must match its
            // positions.
            cursor = database.rawQuery("select * from location WHERE status = ?;",
                    new String[]{String.valueOf(10)});

            while (cursor.moveToNext()) {
                Location location = toLocation(cursor);
                list.add(location);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return list;
    }

    public List<Floor> getPendingFloors() {
        // Floors with status 10, read by raw SQL and mapped with toFloor. Failures give whatever
        // was collected so far.
        Cursor cursor = null;
        List<Floor> list = new ArrayList<>();
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession == null) {
                return list;
            }
            Database database = daoSession.getDatabase();
            if (database == null) {
                return list;
            }
            cursor = database.rawQuery("select * from floor WHERE status = ?;",
                    new String[]{String.valueOf(10)});
            while (cursor.moveToNext()) {
                Floor floor = toFloor(cursor);
                list.add(floor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * 拼接点位所在的公寓、楼层及点位名称
     */
    public String getLocationFullName(long locationId) {
        // Builds apartment, floor and location names for one location by joining APARTMENT, FLOOR
        // and LOCATION. Returns null when the session or database is missing, nothing matches, or
        // the query fails.
        Cursor cursor = null;
        String locationName = null;
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession == null) {
                return locationName;
            }
            Database database = daoSession.getDatabase();
            if (database == null) {
                return locationName;
            }
            // The WHERE on l.location_id discards rows without a location, so the LEFT joins act
            // as inner joins.
            cursor = database.rawQuery("select b.apartment_name,f.floor_name,l.location_name from Apartment b LEFT JOIN floor f on f.apartment_id = b.apartment_id left JOIN Location l on l.floor_id = f.floor_id where l.location_id= ?;",
                    new String[]{String.valueOf(locationId)});
            while (cursor.moveToNext()) {
                // The names are joined with no separator: apartment 'A', floor '3F' and location
                // '101' give 'A3F101'.
                locationName = cursor.getString(0) + cursor.getString(1) + cursor.getString(2);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }
        return locationName;
    }

    /**
     * 拼接楼层所在的公寓及楼层名称
     */
    public String getFloorNameWithApartment(long floorId) {
        // Apartment name followed by floor name for one floor, e.g. 'A' and '3F' give 'A3F'.
        // Returns null when nothing matches or the query fails.
        Cursor cursor = null;
        String floorName = null;
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession == null) {
                return floorName;
            }
            Database database = daoSession.getDatabase();
            if (database == null) {
                return floorName;
            }
            cursor = database.rawQuery("select a.apartment_name,f.floor_name from Apartment a LEFT JOIN floor f on f.apartment_id = a.apartment_id where f.floor_id= ?;",
                    new String[]{String.valueOf(floorId)});
            while (cursor.moveToNext()) {
                floorName = cursor.getString(0) + cursor.getString(1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }
        return floorName;
    }


    /**
     * 拼接点位所在的楼栋、公寓、楼层及点位名称
     */
    public String getLocationPathWithBuilding(long locationId) {
        // Four-level name for one location: building, apartment, floor and location names joined
        // through the same chain of LEFT joins.
        Cursor cursor = null;
        String locationName = null;
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession == null) {
                return locationName;
            }
            Database database = daoSession.getDatabase();
            if (database == null) {
                return locationName;
            }
            cursor = database.rawQuery("select b.building_name,a.apartment_name,f.floor_name,l.location_name from building b LEFT JOIN Apartment a on a.building_id = b.building_id LEFT JOIN floor f on f.apartment_id = a.apartment_id left JOIN Location l on l.floor_id = f.floor_id where l.location_id= ?;",
                    new String[]{String.valueOf(locationId)});
            while (cursor.moveToNext()) {
                // The parts are joined without separators, e.g. 'B1', 'A', '3F' and '101' give
                // 'B1A3F101'. If several rows matched, the last one wins.
                locationName = cursor.getString(0) + cursor.getString(1) + cursor.getString(2) + cursor.getString(3);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }
        return locationName;
    }

    /**
     * 拼接公寓所在的楼栋及公寓名称
     */
    public String getApartmentPath(long apartmentId) {
        // Building name then apartment name for one apartment. Returns null when nothing matches.
        Cursor cursor = null;
        String apartmentName = null;
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession == null) {
                return apartmentName;
            }
            Database database = daoSession.getDatabase();
            if (database == null) {
                return apartmentName;
            }
            cursor = database.rawQuery("select b.building_name,a.apartment_name from building b LEFT JOIN Apartment a on a.building_id = b.building_id where a.apartment_id= ?;",
                    new String[]{String.valueOf(apartmentId)});
            while (cursor.moveToNext()) {
                apartmentName = cursor.getString(0) + cursor.getString(1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }
        return apartmentName;
    }

    /**
     * 拼接楼层所在的楼栋、公寓及楼层名称
     */
    public String getFloorPath(long floorId) {
        // Building, apartment and floor names joined without separators for one floor. Returns
        // null when nothing matches or the query fails.
        Cursor cursor = null;
        String apartmentName = null;
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession == null) {
                return apartmentName;
            }
            Database database = daoSession.getDatabase();
            if (database == null) {
                return apartmentName;
            }
            cursor = database.rawQuery("select b.building_name,a.apartment_name,f.floor_name from building b LEFT JOIN Apartment a on a.building_id = b.building_id LEFT JOIN floor f on f.apartment_id = a.apartment_id where f.floor_id= ?;",
                    new String[]{String.valueOf(floorId)});
            while (cursor.moveToNext()) {
                apartmentName = cursor.getString(0) + cursor.getString(1) + cursor.getString(2);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }
        return apartmentName;
    }

    /**
     * 查询点位所在的楼栋
     */
    public Building getBuildingByLocation(long locationId) {
        // Walks from a location up through floor and apartment to its building, and maps the
        // building columns with toBuilding.
        Cursor cursor = null;
        Building building = null;
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession == null) {
                return building;
            }
            Database database = daoSession.getDatabase();
            if (database == null) {
                return building;
            }
            // b.* is the only selected table, so the positional mapping in toBuilding lines up.
            cursor = database.rawQuery("select b.* from building b LEFT JOIN Apartment a on a.building_id = b.building_id LEFT JOIN floor f on f.apartment_id = a.apartment_id left JOIN Location l on l.floor_id = f.floor_id where l.location_id= ?;",
                    new String[]{String.valueOf(locationId)});
            while (cursor.moveToNext()) {
                building = toBuilding(cursor);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }
        return building;
    }

    /**
     * 查询点位所在的楼栋ID
     */
    public String getBuildingIdByLocation(long locationId) {
        // Returns the building id of a location. Unlike the sibling lookups, it returns an empty
        // string rather than null when the session or database is missing, nothing matches, or the
        // query fails.
        Cursor cursor = null;
        String buildingId = "";
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession == null) {
                return buildingId;
            }
            Database database = daoSession.getDatabase();
            if (database == null) {
                return buildingId;
            }
            cursor = database.rawQuery("select b.building_id from building b LEFT JOIN Apartment a on a.building_id = b.building_id LEFT JOIN floor f on f.apartment_id = a.apartment_id left JOIN Location l on l.floor_id = f.floor_id where l.location_id= ?;",
                    new String[]{String.valueOf(locationId)});
            while (cursor.moveToNext()) {
                buildingId = cursor.getString(0);

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }
        return buildingId;
    }

    /**
     * 查询点位所在的公寓
     */
    public Apartment getApartmentByLocation(long locationId) {
        // Apartment that contains a location. a.* is the only selected table, so toApartment's
        // positions line up.
        Cursor cursor = null;
        Apartment apartment = null;
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession == null) {
                return apartment;
            }
            Database database = daoSession.getDatabase();
            if (database == null) {
                return apartment;
            }
            cursor = database.rawQuery("select a.* from Apartment a LEFT JOIN floor f on f.apartment_id = a.apartment_id left JOIN Location l on l.floor_id = f.floor_id where l.location_id= ?;",
                    new String[]{String.valueOf(locationId)});
            while (cursor.moveToNext()) {
                apartment = toApartment(cursor);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }
        return apartment;
    }

    /**
     * 查询点位所在的楼层
     */
    public Floor getFloorByLocation(long locationId) {
        // Floor that contains a location, mapped with toFloor. Returns null when none matches.
        Cursor cursor = null;
        Floor floor = null;
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession == null) {
                return floor;
            }
            Database database = daoSession.getDatabase();
            if (database == null) {
                return floor;
            }
            cursor = database.rawQuery("select f.* from floor f left JOIN Location l on l.floor_id = f.floor_id where l.location_id= ?;",
                    new String[]{String.valueOf(locationId)});
            while (cursor.moveToNext()) {
                floor = toFloor(cursor);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }
        return floor;
    }

    /**
     * 根据二维码查询已绑定的点位
     */
    public Location getLocationByQrcode(String qrcode) {
        // Finds the location a QR code is bound to through EQUIPMENT_SITE_RELATION. GROUP BY gives
        // one row per location; if several locations share the code, the last row read wins.
        Cursor cursor = null;
        Location location = null;
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession == null) {
                return location;
            }
            Database database = daoSession.getDatabase();
            if (database == null) {
                return location;
            }
            // The extra r.qrcode_id column follows l.*, past the eight columns toLocation reads,
            // so it does not disturb the mapping.
            cursor = database.rawQuery("select l.*,r.qrcode_id from location l LEFT JOIN equipment_site_relation r on l.location_id = r.location_id where r.qrcode_id=? GROUP BY l.location_id;",
                    new String[]{qrcode});
            while (cursor.moveToNext()) {
                location = toLocation(cursor);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }
        return location;
    }

    /**
     * 根据二维码查询已绑定的楼层
     */
    public Floor getFloorByQrcode(String qrcode) {
        // Floor bound to a QR code. The alias l names the floor table here, and toFloor reads only
        // the floor columns that come before qrcode_id.
        Cursor cursor = null;
        Floor floor = null;
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession == null) {
                return floor;
            }
            Database database = daoSession.getDatabase();
            if (database == null) {
                return floor;
            }
            cursor = database.rawQuery("select l.*,r.qrcode_id from floor l LEFT JOIN equipment_site_relation r on l.floor_id = r.floor_id where r.qrcode_id=? GROUP BY l.floor_id; ",
                    new String[]{qrcode});
            while (cursor.moveToNext()) {
                floor = toFloor(cursor);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }
        return floor;
    }

    /**
     * 根据二维码查询已绑定的公寓
     */
    public Apartment getApartmentByQrcode(String qrcode) {
        // Apartment bound to a QR code, using the same relation join and GROUP BY as the location
        // and floor variants.
        Cursor cursor = null;
        Apartment apartment = null;
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession == null) {
                return apartment;
            }
            Database database = daoSession.getDatabase();
            if (database == null) {
                return apartment;
            }
            cursor = database.rawQuery("select l.*,r.qrcode_id from apartment l LEFT JOIN equipment_site_relation r on l.apartment_id = r.apartment_id where r.qrcode_id=? GROUP BY l.apartment_id; ",
                    new String[]{qrcode});
            while (cursor.moveToNext()) {
                apartment = toApartment(cursor);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }
        return apartment;
    }

    /**
     * Works in two steps: read the building id stored on the QR code's relation row, then load the
     * building with getBuilding.
     */
    public Building getBuildingByQrcode(String qrcode) {
        Cursor cursor = null;

        String buildingId = null;
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession == null) {
                // getBuilding is still called, with a null id. It repeats the session and database
                // checks and returns null if either is missing.
                return getBuilding(buildingId);
            }
            Database database = daoSession.getDatabase();
            if (database == null) {
                return getBuilding(buildingId);
            }
            // GROUP BY building_id yields one row per distinct building. When there are several,
            // the last one read is kept.
            cursor = database.rawQuery("select EQUIPMENT_SITE_RELATION.building_id from EQUIPMENT_SITE_RELATION where EQUIPMENT_SITE_RELATION.qrcode_Id=? GROUP BY EQUIPMENT_SITE_RELATION.building_Id",
                    new String[]{qrcode});
            while (cursor.moveToNext()) {
                buildingId = cursor.getString(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        }
        // If no relation matched, buildingId is still null. getBuilding then returns null whether
        // its query matches nothing or fails and is caught.
        return getBuilding(buildingId);
    }

    /**
     * 查询公寓楼的公寓数量
     */
    public int countApartmentsByBuilding(String buildingId) {
        // Counts the apartment rows of a building across all statuses, unlike the status-filtered
        // lists. count(*) returns a single row, so the loop reads it once. Any failure gives 0.
        Cursor cursor = null;
        int counts = 0;
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession == null) {
                return counts;
            }
            Database database = daoSession.getDatabase();
            if (database == null) {
                return counts;
            }
            cursor = database.rawQuery("SELECT count(*) from APARTMENT where BUILDING_ID = ?;",
                    new String[]{buildingId});
            while (cursor.moveToNext()) {
                counts = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return counts;
    }

    /**
     * 查询公寓楼的楼层数量
     */
    public int countFloorsByBuilding(String buildingId) {
        Cursor cursor = null;
        int counts = 0;
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession == null) {
                return counts;
            }
            Database database = daoSession.getDatabase();
            if (database == null) {
                return counts;
            }
            // Floors are tied to the building through their apartment. Floors whose apartment is
            // missing fail the BUILDING_ID test and are not counted. No status filter applies.
            cursor = database.rawQuery("select count(*) from FLOOR f LEFT JOIN APARTMENT a on a.APARTMENT_ID = f.APARTMENT_ID where a.BUILDING_ID = ?;",
                    new String[]{buildingId});
            while (cursor.moveToNext()) {
                counts = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return counts;
    }

    /**
     * 查询公寓楼的点位数量
     */
    public int countLocationsByBuilding(String buildingId) {
        Cursor cursor = null;
        int counts = 0;
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession == null) {
                return counts;
            }
            Database database = daoSession.getDatabase();
            if (database == null) {
                return counts;
            }
            // Locations are counted through their floor and apartment to the building. Every
            // status is included.
            cursor = database.rawQuery("select count(*) from LOCATION l LEFT JOIN FLOOR f on l.FLOOR_ID = f.FLOOR_ID LEFT JOIN APARTMENT a on a.APARTMENT_ID = f.APARTMENT_ID WHERE a.BUILDING_ID = ?;",
                    new String[]{buildingId});
            while (cursor.moveToNext()) {
                counts = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return counts;
    }

    public List<String> getDistinctFloorNames() {
        // Each distinct non-empty floor name, listed once. The test <> '' is not true for NULL
        // either, so NULL names are left out as well.
        Cursor cursor = null;
        List<String> floors = new ArrayList<>();
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession == null) {
                return floors;
            }
            Database database = daoSession.getDatabase();
            if (database == null) {
                return floors;
            }
            // Passing null selection arguments is fine because the statement has no placeholders.
            cursor = database.rawQuery("select DISTINCT FLOOR_NAME from floor WHERE FLOOR_NAME <> ''", null);
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                floors.add(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return floors;
    }

    public List<String> getDistinctLocationNames() {
        // Distinct non-empty location names, built the same way as getDistinctFloorNames.
        Cursor cursor = null;
        List<String> locations = new ArrayList<>();
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession == null) {
                return locations;
            }
            Database database = daoSession.getDatabase();
            if (database == null) {
                return locations;
            }
            cursor = database.rawQuery("select DISTINCT location_name from location WHERE location_name <> ''", null);
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                locations.add(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return locations;
    }

    public void deleteApartment(long apartmentId) {
        // Deletes one apartment row by id. Only the apartment table is touched; floors and
        // locations that reference it stay.
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            ApartmentDao apartmentDao = daoSession.getApartmentDao();
            QueryBuilder<Apartment> qb = apartmentDao.queryBuilder();
            qb.where(ApartmentDao.Properties.ApartmentId.eq(apartmentId));
            // executeDeleteWithoutDetachingEntities removes the rows from the database but leaves
            // any already loaded Apartment instances in the greenDAO session's identity scope.
            qb.buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    public void deleteFloor(long floorId) {
        // Deletes one floor row by id. Its locations are not deleted.
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            FloorDao floorDao = daoSession.getFloorDao();
            QueryBuilder<Floor> qb = floorDao.queryBuilder();
            qb.where(FloorDao.Properties.FloorId.eq(floorId));
            DeleteQuery<Floor> deleteQuery = qb.buildDelete();
            // Any cached Floor entity is not detached from the session.
            deleteQuery.executeDeleteWithoutDetachingEntities();
        }
    }

    public void deleteLocation(long locationId) {
        // Deletes one location row by id without touching relations or equipment.
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        if (daoSession != null) {
            LocationDao locationDao = daoSession.getLocationDao();
            QueryBuilder<Location> qb = locationDao.queryBuilder();
            qb.where(LocationDao.Properties.LocationId.eq(locationId));
            DeleteQuery<Location> deleteQuery = qb.buildDelete();
            deleteQuery.executeDeleteWithoutDetachingEntities();
        }
    }

    public void markAllBuildingsDeleted() {
        // Sets status -11 on every building row. The building lists here filter on status 0, so
        // these rows drop out of getActiveBuildings, getBuildingPage and getUserBuildings until
        // their status is rewritten.
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession != null) {
                Database database = daoSession.getDatabase();
                if (database != null) {
                    // where 1=1 matches every row in the table.
                    database.execSQL("update building set status = -11 where 1=1");
                }
            }
        } catch (IllegalStateException | SQLException e) {
            // Only IllegalStateException and android.database.SQLException are caught. Other
            // runtime exceptions reach the caller.
            e.printStackTrace();
        }

    }

    public Building getBuildingByEquipment(String equipmentId) {
        // Building of one equipment item, found through its site relation. Returns null when none
        // matches or the query fails.
        Cursor cursor = null;
        Building building = null;
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession == null) {
                return null;
            }
            Database database = daoSession.getDatabase();
            if (database == null) {
                return null;
            }
            // The WHERE on e.equipment_id drops buildings without a matching relation and
            // equipment row, so the LEFT joins act as inner joins.
            cursor = database.rawQuery("select b.* from Building b LEFT JOIN Equipment_Site_Relation r on b.building_id= r.building_id LEFT JOIN Equipment e on e.equipment_id = r.equipment_id WHERE e.equipment_id = ?;",
                    new String[]{equipmentId});
            while (cursor.moveToNext()) {
                building = toBuilding(cursor);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return building;
    }


    public List<Building> getBuildingsByMission(int missionType, long missionId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        List<Building> buildings = new ArrayList<>();
        if (daoSession != null) {
            // Builds one SELECT per mission type that joins down from building to the sites linked
            // to the mission, so a building appears when at least one site under it belongs to the
            // mission. With missionId 0 the joins are skipped and every building with status 0 is
            // listed.
            StringBuilder sql = new StringBuilder();
            switch (missionType) {
                // Types 2 and 3 share one query. If the maintenance repository lists equipment for
                // the mission, buildings come from those equipment rows; otherwise they come from
                // equipment whose type matches the mission's equipment type.
                case 2:
                case 3:
                    sql.append("select distinct b.* from building b ");
                    if (missionId != 0) {
                        // The maintenance repository is asked for the mission's equipment on every
                        // call. An empty list selects the type-matching branch.
                        int i = RepositoryHolder.getMaintenanceMissionRepository().getMissionEquipments(missionId).size();
                        // e aliases maintenance_mission_equipment here, and its own status must be
                        // 0.
                        if (i > 0) {//任务指定了设备
                            sql.append("LEFT join apartment a on b.building_id=a.building_id ");
                            sql.append("LEFT join floor f on f.apartment_id=a.apartment_id ");
                            sql.append("LEFT join location l on l.floor_id=f.floor_id ");
                            sql.append("LEFT join equipment_site_relation s on s.location_id=l.location_id ");
                            sql.append("LEFT join maintenance_mission_equipment e on e.equipment_id=s.equipment_id ");
                            sql.append("WHERE e.mission_id=? and e.status=0 ");
                        } else {//按设备类型匹配
                            sql.append("LEFT join apartment a on b.building_id=a.building_id ");
                            sql.append("LEFT join floor f on f.apartment_id=a.apartment_id ");
                            sql.append("LEFT join location l on l.floor_id=f.floor_id ");
                            sql.append("LEFT join equipment_site_relation s on s.location_id=l.location_id ");
                            sql.append("LEFT join equipment e on s.equipment_id=e.equipment_id ");
                            sql.append("LEFT join maintenance_mission m on m.equipment_type_id=e.equipment_type_id ");
                            sql.append("WHERE m.mission_id=? and e.status <>-1 ");
                        }
                    }
                    break;
                // Type 1 reaches equipment through EQUIPMENT_SITE_RELATION and
                // inspection_equipment, then the mission through inspection_line_id.
                case 1:
                    sql.append("select distinct b.* from building b ");
                    if (missionId != 0) {
                        sql.append("LEFT join apartment a on b.building_id=a.building_id ");
                        sql.append("LEFT join floor f on f.apartment_id=a.apartment_id ");
                        sql.append("LEFT join location l on l.floor_id=f.floor_id ");
                        sql.append("LEFT join equipment_site_relation e on e.location_id=l.location_id ");
                        sql.append("LEFT join inspection_equipment i on e.equipment_id=i.equipment_id ");
                        sql.append("LEFT join inspection_mission m on m.inspection_line_id=i.inspection_line_id ");
                        sql.append("WHERE m.inspection_mission_id=? ");
                    }
                    break;
                // Type 6 goes through patrol_line_location to keep_watch_mission by
                // patrol_line_id, with no equipment on the path.
                case 6:
                    sql.append("select distinct b.* from building b ");
                    if (missionId != 0) {
                        sql.append("LEFT join apartment a on b.building_id=a.building_id ");
                        sql.append("LEFT join floor f on f.apartment_id=a.apartment_id ");
                        sql.append("LEFT join location l on l.floor_id=f.floor_id ");
                        sql.append("LEFT join patrol_line_location p on l.location_id=p.location_id ");
                        sql.append("LEFT join keep_watch_mission m on m.patrol_line_id=p.patrol_line_id ");
                        sql.append("WHERE m.keep_watch_mission_id=? ");
                    }
                    break;
                // Type 10 links locations directly to inspection_mission through
                // inspection_location.
                case 10:
                    sql.append("select distinct b.* from building b ");
                    if (missionId != 0) {
                        sql.append("LEFT join apartment a on b.building_id=a.building_id ");
                        sql.append("LEFT join floor f on f.apartment_id=a.apartment_id ");
                        sql.append("LEFT join location l on l.floor_id=f.floor_id ");
                        sql.append("LEFT join inspection_location i on l.location_id=i.location_id ");
                        sql.append("LEFT join inspection_mission m on m.inspection_line_id=i.inspection_line_id ");
                        sql.append("WHERE m.inspection_mission_id=? ");
                    }
                    break;
                default:
                    // Any other type ignores the mission and selects every building.
                    sql.append("select distinct * from building b ");
                    break;

            }
            // Only the branches that added a WHERE contain one. The status filter is ANDed onto
            // that WHERE, or opens one otherwise; e.g. missionId 0 gives '... from building b
            // where b.status=0'.
            if (sql.toString().contains("where") || sql.toString().contains("WHERE")) {
                sql.append("and b.status=0 ");
            } else {
                sql.append("where b.status=0 ");
            }
            Cursor cursor = null;
            try {
                Database database = daoSession.getDatabase();
                if (database != null) {
                    if (missionId != 0) {
                        // The single placeholder holds the mission id in the WHERE. With missionId
                        // 0 the query has no placeholder, so no arguments are bound.
                        cursor = database.rawQuery(sql.toString(), new String[]{String.valueOf(missionId)});
                    } else {
                        cursor = database.rawQuery(sql.toString(), new String[]{});
                    }

                    // distinct collapses the repeated building rows that the joins produce, one
                    // per matching site. Each row is mapped with toBuilding because b.* leads the
                    // select list.
                    while (cursor.moveToNext()) {
                        Building building = toBuilding(cursor);
                        buildings.add(building);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return buildings;
    }


    public List<Building> getPendingBuildingsByMission(int missionType, long missionId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        List<Building> buildings = new ArrayList<>();
        if (daoSession != null) {
            // Same per-type queries as getBuildingsByMission, plus one more LEFT JOIN to the
            // mission's record table. Requiring a record column to be NULL keeps only buildings
            // that still have at least one linked site with no matching record.
            StringBuilder sql = new StringBuilder();
            switch (missionType) {
                case 2:
                case 3:
                    sql.append("select distinct b.* from building b ");
                    if (missionId != 0) {
                        int i = RepositoryHolder.getMaintenanceMissionRepository().getMissionEquipments(missionId).size();
                        if (i > 0) {//任务指定了设备
                            sql.append("LEFT join apartment a on b.building_id=a.building_id ");
                            sql.append("LEFT join floor f on f.apartment_id=a.apartment_id ");
                            sql.append("LEFT join location l on l.floor_id=f.floor_id ");
                            sql.append("LEFT join equipment_site_relation s on s.location_id=l.location_id ");
                            sql.append("LEFT join maintenance_mission_equipment e on s.equipment_id=e.equipment_id ");
                            // Maintenance records are matched on both equipment and mission.
                            // r.unique_tag ISNULL holds when no record joined or the joined record
                            // has no tag.
                            sql.append("LEFT join maintenance_record r on r.equipment_id=e.equipment_id and r.mission_id=e.mission_id ");
                            sql.append("WHERE e.mission_id=? and e.status=0 and r.unique_tag ISNULL ");
                        } else {//按设备类型匹配
                            sql.append("LEFT join apartment a on b.building_id=a.building_id ");
                            sql.append("LEFT join floor f on f.apartment_id=a.apartment_id ");
                            sql.append("LEFT join location l on l.floor_id=f.floor_id ");
                            sql.append("LEFT join equipment_site_relation s on s.location_id=l.location_id ");
                            sql.append("LEFT join equipment e on s.equipment_id=e.equipment_id ");
                            sql.append("LEFT join maintenance_mission m on m.equipment_type_id=e.equipment_type_id ");
                            // In the type-matching branch, the record is matched to the mission
                            // that was joined by equipment type.
                            sql.append("LEFT join maintenance_record r on r.equipment_id=e.equipment_id and r.mission_id=m.mission_id ");
                            sql.append("WHERE m.mission_id=? and e.status <>-1 and r.unique_tag ISNULL ");
                        }
                    }
                    break;
                case 1:
                    sql.append("select distinct b.* from building b ");
                    if (missionId != 0) {
                        // Types 1, 6 and 10 look the mission up first. If it is not found, the
                        // empty list is returned without running any query.
                        InspectionMission mission = RepositoryHolder.getInspectionRepository().findMission(missionId);
                        if (mission == null) {
                            return buildings;
                        }
                        long[] timeSlot = mission.getTimeSlot(new Date());
                        // Records are tied to the current time slot. The tag is the mission id, an
                        // underscore, and the first value from getTimeSlot(new Date()); e.g.
                        // mission 42 with slot start 1000 gives '42_1000'.
                        String uniqueTab = mission.getInspectionMissionId() + "_" + timeSlot[0];
                        sql.append("LEFT join apartment a on b.building_id=a.building_id ");
                        sql.append("LEFT join floor f on f.apartment_id=a.apartment_id ");
                        sql.append("LEFT join location l on l.floor_id=f.floor_id ");
                        sql.append("LEFT join equipment_site_relation e on e.location_id=l.location_id ");
                        sql.append("LEFT join inspection_equipment i on e.equipment_id=i.equipment_id ");
                        sql.append("LEFT join inspection_mission m on m.inspection_line_id=i.inspection_line_id ");
                        // The tag is written into the SQL text as a quoted literal, while the
                        // mission id still goes through the placeholder.
                        sql.append("LEFT join inspection_record r on r.equipment_id=e.equipment_id and r.unique_tag='").append(uniqueTab).append("' ");
                        // r.detail_unique_tag ISNULL holds when no record exists for this
                        // equipment and slot, or when the joined record has no detail tag.
                        sql.append("WHERE m.inspection_mission_id=? and r.detail_unique_tag ISNULL ");
                    }
                    break;
                case 6:
                    sql.append("select distinct b.* from building b ");
                    if (missionId != 0) {
                        // Type 6 takes its mission from the patrol data store rather than the
                        // inspection repository.
                        KeepWatchMission mission = RepositoryHolder.getPatrolDataStore().findMission(missionId);
                        if (mission == null) {
                            return buildings;
                        }
                        long[] timeSlot = mission.getTimeSlot(new Date());
                        String uniqueTab = mission.getKeepWatchMissionId() + "_" + timeSlot[0];
                        sql.append("LEFT join apartment a on b.building_id=a.building_id ");
                        sql.append("LEFT join floor f on f.apartment_id=a.apartment_id ");
                        sql.append("LEFT join location l on l.floor_id=f.floor_id ");
                        sql.append("LEFT join patrol_line_location p on l.location_id=p.location_id ");
                        sql.append("LEFT join keep_watch_mission m on m.patrol_line_id=p.patrol_line_id ");
                        // Patrol records are matched per location, not per equipment.
                        sql.append("LEFT join keep_watch_record r on r.location_id=l.location_id and r.unique_tag='").append(uniqueTab).append("' ");
                        sql.append("WHERE m.keep_watch_mission_id=? and r.detail_unique_tag ISNULL ");
                    }
                    break;
                case 10:
                    sql.append("select distinct b.* from building b ");
                    if (missionId != 0) {
                        InspectionMission mission = RepositoryHolder.getInspectionRepository().findMission(missionId);
                        if (mission == null) {
                            return buildings;
                        }
                        long[] timeSlot = mission.getTimeSlot(new Date());
                        String uniqueTab = mission.getInspectionMissionId() + "_" + timeSlot[0];
                        sql.append("LEFT join apartment a on b.building_id=a.building_id ");
                        sql.append("LEFT join floor f on f.apartment_id=a.apartment_id ");
                        sql.append("LEFT join location l on l.floor_id=f.floor_id ");
                        sql.append("LEFT join inspection_location i on l.location_id=i.location_id ");
                        sql.append("LEFT join inspection_mission m on m.inspection_line_id=i.inspection_line_id ");
                        // Type 10 inspection records are matched per location, whereas type 1
                        // matches them per equipment.
                        sql.append("LEFT join inspection_record r on r.location_id=l.location_id and r.unique_tag='").append(uniqueTab).append("' ");
                        sql.append("WHERE m.inspection_mission_id=? and r.detail_unique_tag ISNULL ");
                    }
                    break;
                default:
                    sql.append("select distinct * from building b ");
                    break;

            }
            // Makes the same WHERE-or-AND choice as getBuildingsByMission.
            if (sql.toString().contains("where") || sql.toString().contains("WHERE")) {
                sql.append("and b.status=0 ");
            } else {
                sql.append("where b.status=0 ");
            }
            Cursor cursor = null;
            try {
                Database database = daoSession.getDatabase();
                if (database != null) {
                    if (missionId != 0) {
                        cursor = database.rawQuery(sql.toString(), new String[]{String.valueOf(missionId)});
                    } else {
                        cursor = database.rawQuery(sql.toString(), new String[]{});
                    }

                    while (cursor.moveToNext()) {
                        Building building = toBuilding(cursor);
                        buildings.add(building);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return buildings;
    }


    public List<Apartment> getApartmentsByMission(int missionType, long missionId, String buildingId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        List<Apartment> apartments = new ArrayList<>();
        if (daoSession != null) {
            // Apartments of one building that are linked to a mission, using the per-type joins of
            // getBuildingsByMission starting from apartment.
            StringBuilder sql = new StringBuilder();

            switch (missionType) {
                case 2:
                case 3:
                    sql.append("select distinct a.* from apartment a ");
                    if (missionId != 0) {
                        int i = RepositoryHolder.getMaintenanceMissionRepository().getMissionEquipments(missionId).size();
                        if (i > 0) {//任务指定了设备
                            sql.append("LEFT join floor f on f.apartment_id=a.apartment_id ");
                            sql.append("LEFT join location l on l.floor_id=f.floor_id ");
                            sql.append("LEFT join equipment_site_relation s on s.location_id=l.location_id ");
                            sql.append("LEFT join maintenance_mission_equipment e on e.equipment_id=s.equipment_id ");
                            sql.append("WHERE e.mission_id=? and e.status=0 ");
                        } else {//按设备类型匹配
                            sql.append("LEFT join floor f on f.apartment_id=a.apartment_id ");
                            sql.append("LEFT join location l on l.floor_id=f.floor_id ");
                            sql.append("LEFT join equipment_site_relation s on s.location_id=l.location_id ");
                            sql.append("LEFT join equipment e on s.equipment_id=e.equipment_id ");
                            sql.append("LEFT join maintenance_mission m on m.equipment_type_id=e.equipment_type_id ");
                            sql.append("WHERE m.mission_id=? and e.status <>-1 ");
                        }
                    } else {
                        // With missionId 0, 'where 1=1' is added so the building filter appended
                        // next can begin with 'and'.
                        sql.append("where 1=1 ");
                    }
                    // The building placeholder follows the mission placeholder in the text, which
                    // matches the argument order used below.
                    sql.append("and a.building_id=?");
                    break;
                case 1:
                    sql.append("select distinct a.* from apartment a ");
                    if (missionId != 0) {
                        sql.append("LEFT join floor f on f.apartment_id=a.apartment_id ");
                        sql.append("LEFT join location l on l.floor_id=f.floor_id ");
                        sql.append("LEFT join equipment_site_relation e on e.location_id=l.location_id ");
                        sql.append("LEFT join inspection_equipment i on e.equipment_id=i.equipment_id ");
                        sql.append("LEFT join inspection_mission m on m.inspection_line_id=i.inspection_line_id ");
                        sql.append("WHERE m.inspection_mission_id=? ");
                    } else {
                        sql.append("where 1=1 ");
                    }
                    sql.append("and a.building_id=?");
                    break;
                case 6:
                    sql.append("select distinct a.* from apartment a ");
                    if (missionId != 0) {
                        sql.append("LEFT join floor f on f.apartment_id=a.apartment_id ");
                        sql.append("LEFT join location l on l.floor_id=f.floor_id ");
                        sql.append("LEFT join patrol_line_location p on l.location_id=p.location_id ");
                        sql.append("LEFT join keep_watch_mission m on m.patrol_line_id=p.patrol_line_id ");

                        sql.append("WHERE m.keep_watch_mission_id=? ");
                    } else {
                        sql.append("where 1=1 ");
                    }
                    sql.append("and a.building_id=?");
                    break;
                case 10:
                    sql.append("select distinct a.* from apartment a ");
                    if (missionId != 0) {
                        sql.append("LEFT join floor f on f.apartment_id=a.apartment_id ");
                        sql.append("LEFT join location l on l.floor_id=f.floor_id ");
                        sql.append("LEFT join inspection_location i on l.location_id=i.location_id ");
                        sql.append("LEFT join inspection_mission m on m.inspection_line_id=i.inspection_line_id ");
                        sql.append("WHERE m.inspection_mission_id=? ");
                    } else {
                        sql.append("where 1=1 ");
                    }
                    sql.append("and a.building_id=?");
                    break;
                default:
                    // Any other type ignores the mission and filters by building only.
                    sql.append("select distinct * from apartment a where building_id=?");
                    break;

            }
            // Every branch ends with the building placeholder, so the status test is appended
            // after it for all types.
            sql.append("and a.status=0 ");

            Cursor cursor = null;
            try {
                Database database = daoSession.getDatabase();
                if (database != null) {
                    if (missionId != 0) {
                        // Arguments follow placeholder order: mission id, then building id. With
                        // missionId 0 only the building id is bound.
                        cursor = database.rawQuery(sql.toString(), new String[]{String.valueOf(missionId), buildingId});
                    } else {
                        cursor = database.rawQuery(sql.toString(), new String[]{buildingId});
                    }
                    while (cursor.moveToNext()) {
                        Apartment apartment = toApartment(cursor);
                        apartments.add(apartment);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return apartments;
    }

    public List<Apartment> getPendingApartmentsByMission(int missionType, long missionId, String buildingId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        List<Apartment> apartments = new ArrayList<>();
        if (daoSession != null) {
            // Pending counterpart of getApartmentsByMission. It uses the same joins plus the
            // record-table LEFT JOIN and NULL test of getPendingBuildingsByMission, limited to one
            // building.
            StringBuilder sql = new StringBuilder();

            switch (missionType) {
                case 2:
                case 3:
                    sql.append("select distinct a.* from apartment a ");
                    if (missionId != 0) {
                        int i = RepositoryHolder.getMaintenanceMissionRepository().getMissionEquipments(missionId).size();
                        if (i > 0) {//任务指定了设备
                            sql.append("LEFT join floor f on f.apartment_id=a.apartment_id ");
                            sql.append("LEFT join location l on l.floor_id=f.floor_id ");
                            sql.append("LEFT join equipment_site_relation s on s.location_id=l.location_id ");
                            sql.append("LEFT join maintenance_mission_equipment e on s.equipment_id=e.equipment_id ");
                            sql.append("LEFT join maintenance_record r on r.equipment_id=e.equipment_id and r.mission_id=e.mission_id ");
                            sql.append("WHERE e.mission_id=? and e.status=0 and r.unique_tag ISNULL ");
                        } else {//按设备类型匹配
                            sql.append("LEFT join floor f on f.apartment_id=a.apartment_id ");
                            sql.append("LEFT join location l on l.floor_id=f.floor_id ");
                            sql.append("LEFT join equipment_site_relation s on s.location_id=l.location_id ");
                            sql.append("LEFT join equipment e on s.equipment_id=e.equipment_id ");
                            sql.append("LEFT join maintenance_mission m on m.equipment_type_id=e.equipment_type_id ");
                            sql.append("LEFT join maintenance_record r on r.equipment_id=e.equipment_id and r.mission_id=m.mission_id ");
                            sql.append("WHERE m.mission_id=? and e.status <>-1 and r.unique_tag ISNULL ");
                        }
                    } else {
                        sql.append("where 1=1 ");
                    }
                    sql.append("and a.building_id=?");
                    break;
                case 1:
                    sql.append("select distinct a.* from apartment a ");
                    if (missionId != 0) {
                        // The mission is needed for its time-slot tag. An unknown mission returns
                        // the empty list at once.
                        InspectionMission mission = RepositoryHolder.getInspectionRepository().findMission(missionId);
                        if (mission == null) {
                            return apartments;
                        }
                        long[] timeSlot = mission.getTimeSlot(new Date());
                        // The tag is built as in getPendingBuildingsByMission: mission id, '_',
                        // slot start.
                        String uniqueTab = mission.getInspectionMissionId() + "_" + timeSlot[0];
                        sql.append("LEFT join floor f on f.apartment_id=a.apartment_id ");
                        sql.append("LEFT join location l on l.floor_id=f.floor_id ");
                        sql.append("LEFT join equipment_site_relation e on e.location_id=l.location_id ");
                        sql.append("LEFT join inspection_equipment i on e.equipment_id=i.equipment_id ");
                        sql.append("LEFT join inspection_mission m on m.inspection_line_id=i.inspection_line_id ");
                        sql.append("LEFT join inspection_record r on r.equipment_id=e.equipment_id and r.unique_tag='").append(uniqueTab).append("' ");
                        sql.append("WHERE m.inspection_mission_id=? and r.detail_unique_tag ISNULL ");
                    } else {
                        sql.append("where 1=1 ");
                    }
                    sql.append("and a.building_id=?");
                    break;
                case 6:
                    sql.append("select distinct a.* from apartment a ");
                    if (missionId != 0) {
                        KeepWatchMission mission = RepositoryHolder.getPatrolDataStore().findMission(missionId);
                        if (mission == null) {
                            return apartments;
                        }
                        long[] timeSlot = mission.getTimeSlot(new Date());
                        String uniqueTab = mission.getKeepWatchMissionId() + "_" + timeSlot[0];
                        sql.append("LEFT join floor f on f.apartment_id=a.apartment_id ");
                        sql.append("LEFT join location l on l.floor_id=f.floor_id ");
                        sql.append("LEFT join patrol_line_location p on l.location_id=p.location_id ");
                        sql.append("LEFT join keep_watch_mission m on m.patrol_line_id=p.patrol_line_id ");
                        sql.append("LEFT join keep_watch_record r on r.location_id=l.location_id and r.unique_tag='").append(uniqueTab).append("' ");
                        sql.append("WHERE m.keep_watch_mission_id=? and r.detail_unique_tag ISNULL ");
                    } else {
                        sql.append("where 1=1 ");
                    }
                    sql.append("and a.building_id=?");
                    break;
                case 10:
                    sql.append("select distinct a.* from apartment a ");
                    if (missionId != 0) {
                        InspectionMission mission = RepositoryHolder.getInspectionRepository().findMission(missionId);
                        if (mission == null) {
                            return apartments;
                        }
                        long[] timeSlot = mission.getTimeSlot(new Date());
                        String uniqueTab = mission.getInspectionMissionId() + "_" + timeSlot[0];
                        sql.append("LEFT join floor f on f.apartment_id=a.apartment_id ");
                        sql.append("LEFT join location l on l.floor_id=f.floor_id ");
                        sql.append("LEFT join inspection_location i on l.location_id=i.location_id ");
                        sql.append("LEFT join inspection_mission m on m.inspection_line_id=i.inspection_line_id ");
                        sql.append("LEFT join inspection_record r on r.location_id=l.location_id and r.unique_tag='").append(uniqueTab).append("' ");
                        sql.append("WHERE m.inspection_mission_id=? and r.detail_unique_tag ISNULL ");
                    } else {
                        sql.append("where 1=1 ");
                    }
                    sql.append("and a.building_id=?");
                    break;
                default:
                    sql.append("select distinct * from apartment a where building_id=?");
                    break;

            }
            sql.append("and a.status=0 ");

            Cursor cursor = null;
            try {
                Database database = daoSession.getDatabase();
                if (database != null) {
                    if (missionId != 0) {
                        // Only the mission id and building id are bound; the tag is already in the
                        // text.
                        cursor = database.rawQuery(sql.toString(), new String[]{String.valueOf(missionId), buildingId});
                    } else {
                        cursor = database.rawQuery(sql.toString(), new String[]{buildingId});
                    }
                    while (cursor.moveToNext()) {
                        Apartment apartment = toApartment(cursor);
                        apartments.add(apartment);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return apartments;
    }


    public List<Floor> getFloorsByMission(int missionType, long missionId, long apartmentId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        List<Floor> floors = new ArrayList<>();
        if (daoSession != null) {
            // Floors of one apartment that are linked to a mission, using the same per-type joins
            // starting from floor.
            StringBuilder sql = new StringBuilder();

            switch (missionType) {
                case 2:
                case 3:
                    sql.append("select distinct f.* from floor f ");
                    if (missionId != 0) {
                        int i = RepositoryHolder.getMaintenanceMissionRepository().getMissionEquipments(missionId).size();
                        if (i > 0) {//任务指定了设备
                            sql.append("LEFT join location l on l.floor_id=f.floor_id ");
                            sql.append("LEFT join equipment_site_relation s on s.location_id=l.location_id ");
                            sql.append("LEFT join maintenance_mission_equipment e on e.equipment_id=s.equipment_id ");
                            sql.append("WHERE e.mission_id=? and e.status=0 ");
                        } else {//按设备类型匹配
                            sql.append("LEFT join location l on l.floor_id=f.floor_id ");
                            sql.append("LEFT join equipment_site_relation s on s.location_id=l.location_id ");
                            sql.append("LEFT join equipment e on s.equipment_id=e.equipment_id ");
                            sql.append("LEFT join maintenance_mission m on m.equipment_type_id=e.equipment_type_id ");
                            sql.append("WHERE m.mission_id=? and e.status <>-1 ");
                        }
                    } else {
                        sql.append("where 1=1 ");
                    }
                    // The apartment filter is appended after either the mission WHERE or 'where
                    // 1=1'.
                    sql.append("and f.apartment_id=?");
                    break;
                case 1:
                    sql.append("select distinct f.* from floor f ");
                    if (missionId != 0) {
                        sql.append("LEFT join location l on l.floor_id=f.floor_id ");
                        sql.append("LEFT join equipment_site_relation e on e.location_id=l.location_id ");
                        sql.append("LEFT join inspection_equipment i on e.equipment_id=i.equipment_id ");
                        sql.append("LEFT join inspection_mission m on m.inspection_line_id=i.inspection_line_id ");
                        sql.append("WHERE m.inspection_mission_id=? ");
                    } else {
                        sql.append("where 1=1 ");
                    }
                    sql.append("and f.apartment_id=?");
                    break;
                case 6:
                    sql.append("select distinct f.* from floor f ");
                    if (missionId != 0) {
                        sql.append("LEFT join location l on l.floor_id=f.floor_id ");
                        sql.append("LEFT join patrol_line_location p on l.location_id=p.location_id ");
                        sql.append("LEFT join keep_watch_mission m on m.patrol_line_id=p.patrol_line_id ");

                        sql.append("WHERE m.keep_watch_mission_id=? ");
                    } else {
                        sql.append("where 1=1 ");
                    }
                    sql.append("and f.apartment_id=?");
                    break;
                case 10:
                    sql.append("select distinct f.* from floor f ");
                    if (missionId != 0) {
                        sql.append("LEFT join location l on l.floor_id=f.floor_id ");
                        sql.append("LEFT join inspection_location i on l.location_id=i.location_id ");
                        sql.append("LEFT join inspection_mission m on m.inspection_line_id=i.inspection_line_id ");
                        sql.append("WHERE m.inspection_mission_id=? ");
                    } else {
                        sql.append("where 1=1 ");
                    }
                    sql.append("and f.apartment_id=?");
                    break;
                default:
                    // Other types list the apartment's floors without any mission filter.
                    sql.append("select distinct * from floor f where apartment_id=?");
                    break;

            }
            // Every branch requires status 0 on the floor row.
            sql.append("and f.status=0 ");

            Cursor cursor = null;
            try {
                Database database = daoSession.getDatabase();
                if (database != null) {
                    if (missionId != 0) {
                        // Mission id first, then apartment id, in the order the placeholders
                        // appear.
                        cursor = database.rawQuery(sql.toString(), new String[]{String.valueOf(missionId), String.valueOf(apartmentId)});
                    } else {
                        cursor = database.rawQuery(sql.toString(), new String[]{String.valueOf(apartmentId)});
                    }
                    while (cursor.moveToNext()) {
                        Floor floor = toFloor(cursor);
                        floors.add(floor);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return floors;
    }


    public List<Floor> getPendingFloorsByMission(int missionType, long missionId, long apartmentId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        List<Floor> floors = new ArrayList<>();
        if (daoSession != null) {
            // Pending floors of one apartment: the floor-level joins of getFloorsByMission plus
            // the record join of getPendingBuildingsByMission.
            StringBuilder sql = new StringBuilder();

            switch (missionType) {
                case 2:
                case 3:
                    sql.append("select distinct f.* from floor f ");
                    if (missionId != 0) {
                        int i = RepositoryHolder.getMaintenanceMissionRepository().getMissionEquipments(missionId).size();
                        if (i > 0) {//任务指定了设备
                            sql.append("LEFT join location l on l.floor_id=f.floor_id ");
                            sql.append("LEFT join equipment_site_relation s on s.location_id=l.location_id ");
                            sql.append("LEFT join maintenance_mission_equipment e on s.equipment_id=e.equipment_id ");
                            sql.append("LEFT join maintenance_record r on r.equipment_id=e.equipment_id and r.mission_id=e.mission_id ");
                            // A floor is kept when a mission-equipment row under it has no
                            // maintenance record for this mission.
                            sql.append("WHERE e.mission_id=? and e.status=0 and r.unique_tag ISNULL ");
                        } else {//按设备类型匹配
                            sql.append("LEFT join location l on l.floor_id=f.floor_id ");
                            sql.append("LEFT join equipment_site_relation s on s.location_id=l.location_id ");
                            sql.append("LEFT join equipment e on s.equipment_id=e.equipment_id ");
                            sql.append("LEFT join maintenance_mission m on m.equipment_type_id=e.equipment_type_id ");
                            sql.append("LEFT join maintenance_record r on r.equipment_id=e.equipment_id and r.mission_id=m.mission_id ");
                            sql.append("WHERE m.mission_id=? and e.status <>-1 and r.unique_tag ISNULL ");
                        }
                    } else {
                        sql.append("where 1=1 ");
                    }
                    sql.append("and f.apartment_id=?");
                    break;
                case 1:
                    sql.append("select distinct f.* from floor f ");
                    if (missionId != 0) {
                        InspectionMission mission = RepositoryHolder.getInspectionRepository().findMission(missionId);
                        if (mission == null) {
                            return floors;
                        }
                        long[] timeSlot = mission.getTimeSlot(new Date());
                        String uniqueTab = mission.getInspectionMissionId() + "_" + timeSlot[0];
                        sql.append("LEFT join location l on l.floor_id=f.floor_id ");
                        sql.append("LEFT join equipment_site_relation e on e.location_id=l.location_id ");
                        sql.append("LEFT join inspection_equipment i on e.equipment_id=i.equipment_id ");
                        sql.append("LEFT join inspection_mission m on m.inspection_line_id=i.inspection_line_id ");
                        // Inspection records are matched per equipment and current slot tag.
                        sql.append("LEFT join inspection_record r on r.equipment_id=e.equipment_id and r.unique_tag='").append(uniqueTab).append("' ");
                        sql.append("WHERE m.inspection_mission_id=? and r.detail_unique_tag ISNULL ");
                    } else {
                        sql.append("where 1=1 ");
                    }
                    sql.append("and f.apartment_id=?");
                    break;
                case 6:
                    sql.append("select distinct f.* from floor f ");
                    if (missionId != 0) {
                        KeepWatchMission mission = RepositoryHolder.getPatrolDataStore().findMission(missionId);
                        if (mission == null) {
                            return floors;
                        }
                        long[] timeSlot = mission.getTimeSlot(new Date());
                        String uniqueTab = mission.getKeepWatchMissionId() + "_" + timeSlot[0];

                        sql.append("LEFT join location l on l.floor_id=f.floor_id ");
                        sql.append("LEFT join patrol_line_location p on l.location_id=p.location_id ");
                        sql.append("LEFT join keep_watch_mission m on m.patrol_line_id=p.patrol_line_id ");
                        // Patrol records are matched per location and current slot tag.
                        sql.append("LEFT join keep_watch_record r on r.location_id=l.location_id and r.unique_tag='").append(uniqueTab).append("' ");
                        sql.append("WHERE m.keep_watch_mission_id=? and r.detail_unique_tag ISNULL ");
                    } else {
                        sql.append("where 1=1 ");
                    }
                    sql.append("and f.apartment_id=?");
                    break;
                case 10:
                    sql.append("select distinct f.* from floor f ");
                    if (missionId != 0) {
                        InspectionMission mission = RepositoryHolder.getInspectionRepository().findMission(missionId);
                        if (mission == null) {
                            return floors;
                        }
                        long[] timeSlot = mission.getTimeSlot(new Date());
                        String uniqueTab = mission.getInspectionMissionId() + "_" + timeSlot[0];

                        sql.append("LEFT join location l on l.floor_id=f.floor_id ");
                        sql.append("LEFT join inspection_location i on l.location_id=i.location_id ");
                        sql.append("LEFT join inspection_mission m on m.inspection_line_id=i.inspection_line_id ");
                        sql.append("LEFT join inspection_record r on r.location_id=l.location_id and r.unique_tag='").append(uniqueTab).append("' ");
                        sql.append("WHERE m.inspection_mission_id=? and r.detail_unique_tag ISNULL ");
                    } else {
                        sql.append("where 1=1 ");
                    }
                    sql.append("and f.apartment_id=?");
                    break;
                default:
                    sql.append("select distinct * from floor f where apartment_id=?");
                    break;

            }
            sql.append("and f.status=0 ");

            Cursor cursor = null;
            try {
                Database database = daoSession.getDatabase();
                if (database != null) {
                    if (missionId != 0) {
                        // The mission id and apartment id are bound in placeholder order; the slot
                        // tag is already in the text.
                        cursor = database.rawQuery(sql.toString(), new String[]{String.valueOf(missionId), String.valueOf(apartmentId)});
                    } else {
                        cursor = database.rawQuery(sql.toString(), new String[]{String.valueOf(apartmentId)});
                    }
                    while (cursor.moveToNext()) {
                        Floor floor = toFloor(cursor);
                        floors.add(floor);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return floors;
    }


    public List<Location> getLocationsByMission(int missionType, long missionId, long floorId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        List<Location> locations = new ArrayList<>();
        if (daoSession != null) {
            // Locations of one floor that are linked to a mission. These are the shortest join
            // paths, starting at location.
            StringBuilder sql = new StringBuilder();

            switch (missionType) {
                case 2:
                case 3:
                    sql.append("select distinct l.* from location l ");
                    if (missionId != 0) {
                        int i = RepositoryHolder.getMaintenanceMissionRepository().getMissionEquipments(missionId).size();
                        if (i > 0) {//任务指定了设备
                            // Goes from location to relation to mission equipment, with no floor
                            // or apartment joins needed.
                            sql.append("LEFT join equipment_site_relation s on s.location_id=l.location_id ");
                            sql.append("LEFT join maintenance_mission_equipment e on e.equipment_id=s.equipment_id ");
                            sql.append("WHERE e.mission_id=? and e.status=0 ");
                        } else {//按设备类型匹配
                            sql.append("LEFT join equipment_site_relation s on s.location_id=l.location_id ");
                            sql.append("LEFT join equipment e on s.equipment_id=e.equipment_id ");
                            sql.append("LEFT join maintenance_mission m on m.equipment_type_id=e.equipment_type_id ");
                            sql.append("WHERE m.mission_id=? and e.status <>-1 ");
                        }
                    } else {
                        sql.append("where 1=1 ");
                    }
                    sql.append("and l.floor_id=?");
                    break;
                case 1:
                    sql.append("select distinct l.* from location l ");
                    if (missionId != 0) {
                        sql.append("LEFT join equipment_site_relation e on e.location_id=l.location_id ");
                        sql.append("LEFT join inspection_equipment i on e.equipment_id=i.equipment_id ");
                        sql.append("LEFT join inspection_mission m on m.inspection_line_id=i.inspection_line_id ");
                        sql.append("WHERE m.inspection_mission_id=? ");
                    } else {
                        sql.append("where 1=1 ");
                    }
                    sql.append("and l.floor_id=?");
                    break;
                case 6:
                    sql.append("select distinct l.* from location l ");
                    if (missionId != 0) {
                        // For type 6 the location must lie on the mission's patrol line.
                        sql.append("LEFT join patrol_line_location p on l.location_id=p.location_id ");
                        sql.append("LEFT join keep_watch_mission m on m.patrol_line_id=p.patrol_line_id ");
                        sql.append("WHERE m.keep_watch_mission_id=? ");
                    } else {
                        sql.append("where 1=1 ");
                    }
                    sql.append("and l.floor_id=?");
                    break;
                case 10:
                    sql.append("select distinct l.* from location l ");
                    if (missionId != 0) {
                        sql.append("LEFT join inspection_location i on l.location_id=i.location_id ");
                        sql.append("LEFT join inspection_mission m on m.inspection_line_id=i.inspection_line_id ");
                        sql.append("WHERE m.inspection_mission_id=? ");
                    } else {
                        sql.append("where 1=1 ");
                    }
                    sql.append("and l.floor_id=?");
                    break;
                default:
                    // Other types return every location of the floor.
                    sql.append("select distinct * from location l where floor_id=?");
                    break;

            }
            // Every branch requires status 0 on the location row.
            sql.append("and l.status=0 ");

            Cursor cursor = null;
            try {
                Database database = daoSession.getDatabase();
                if (database != null) {
                    if (missionId != 0) {
                        // Mission id then floor id, or only the floor id when missionId is 0.
                        cursor = database.rawQuery(sql.toString(), new String[]{String.valueOf(missionId), String.valueOf(floorId)});
                    } else {
                        cursor = database.rawQuery(sql.toString(), new String[]{String.valueOf(floorId)});
                    }
                    while (cursor.moveToNext()) {
                        Location location = toLocation(cursor);
                        locations.add(location);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return locations;
    }

    public List<Location> getPendingLocationsByMission(int missionType, long missionId, long floorId) {
        DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
        List<Location> locations = new ArrayList<>();
        if (daoSession != null) {
            // Pending locations of one floor: the joins of getLocationsByMission plus the record
            // join. A location is kept while at least one item linked to it lacks a record for the
            // mission or current slot.
            StringBuilder sql = new StringBuilder();

            switch (missionType) {
                case 2:
                case 3:
                    sql.append("select distinct l.* from location l ");
                    if (missionId != 0) {
                        int i = RepositoryHolder.getMaintenanceMissionRepository().getMissionEquipments(missionId).size();
                        if (i > 0) {//任务指定了设备
                            sql.append("LEFT join equipment_site_relation s on s.location_id=l.location_id ");
                            sql.append("LEFT join maintenance_mission_equipment e on s.equipment_id=e.equipment_id ");
                            // Maintenance records are matched on equipment and mission, as in the
                            // other pending queries.
                            sql.append("LEFT join maintenance_record r on r.equipment_id=e.equipment_id and r.mission_id=e.mission_id ");
                            sql.append("WHERE e.mission_id=? and e.status=0 and r.unique_tag ISNULL ");
                        } else {//按设备类型匹配
                            sql.append("LEFT join equipment_site_relation s on s.location_id=l.location_id ");
                            sql.append("LEFT join equipment e on s.equipment_id=e.equipment_id ");
                            sql.append("LEFT join maintenance_mission m on m.equipment_type_id=e.equipment_type_id ");
                            sql.append("LEFT join maintenance_record r on r.equipment_id=e.equipment_id and r.mission_id=m.mission_id ");
                            sql.append("WHERE m.mission_id=? and e.status <>-1 and r.unique_tag ISNULL ");
                        }
                    } else {
                        sql.append("where 1=1 ");
                    }
                    sql.append("and l.floor_id=?");
                    break;
                case 1:
                    sql.append("select distinct l.* from location l ");
                    if (missionId != 0) {
                        InspectionMission mission = RepositoryHolder.getInspectionRepository().findMission(missionId);
                        if (mission == null) {
                            return locations;
                        }
                        long[] timeSlot = mission.getTimeSlot(new Date());
                        String uniqueTab = mission.getInspectionMissionId() + "_" + timeSlot[0];


                        sql.append("LEFT join equipment_site_relation e on e.location_id=l.location_id ");
                        sql.append("LEFT join inspection_equipment i on e.equipment_id=i.equipment_id ");
                        sql.append("LEFT join inspection_mission m on m.inspection_line_id=i.inspection_line_id ");
                        // Inspection records are matched per equipment and slot tag.
                        sql.append("LEFT join inspection_record r on r.equipment_id=e.equipment_id and r.unique_tag='").append(uniqueTab).append("' ");
                        sql.append("WHERE m.inspection_mission_id=? and r.detail_unique_tag ISNULL ");
                    } else {
                        sql.append("where 1=1 ");
                    }
                    sql.append("and l.floor_id=?");
                    break;
                case 6:
                    sql.append("select distinct l.* from location l ");
                    if (missionId != 0) {
                        KeepWatchMission mission = RepositoryHolder.getPatrolDataStore().findMission(missionId);
                        if (mission == null) {
                            return locations;
                        }
                        long[] timeSlot = mission.getTimeSlot(new Date());
                        String uniqueTab = mission.getKeepWatchMissionId() + "_" + timeSlot[0];

                        sql.append("LEFT join patrol_line_location p on l.location_id=p.location_id ");
                        sql.append("LEFT join keep_watch_mission m on m.patrol_line_id=p.patrol_line_id ");
                        sql.append("LEFT join keep_watch_record r on r.location_id=l.location_id and r.unique_tag='").append(uniqueTab).append("' ");
                        sql.append("WHERE m.keep_watch_mission_id=? and r.detail_unique_tag ISNULL ");
                    } else {
                        sql.append("where 1=1 ");
                    }
                    sql.append("and l.floor_id=?");
                    break;
                case 10:
                    sql.append("select distinct l.* from location l ");
                    if (missionId != 0) {
                        InspectionMission mission = RepositoryHolder.getInspectionRepository().findMission(missionId);
                        if (mission == null) {
                            return locations;
                        }
                        long[] timeSlot = mission.getTimeSlot(new Date());
                        String uniqueTab = mission.getInspectionMissionId() + "_" + timeSlot[0];

                        sql.append("LEFT join inspection_location i on l.location_id=i.location_id ");
                        sql.append("LEFT join inspection_mission m on m.inspection_line_id=i.inspection_line_id ");
                        // Type 10 records are matched per location and slot tag.
                        sql.append("LEFT join inspection_record r on r.location_id=l.location_id and r.unique_tag='").append(uniqueTab).append("' ");
                        sql.append("WHERE m.inspection_mission_id=? and r.detail_unique_tag ISNULL ");
                    } else {
                        sql.append("where 1=1 ");
                    }
                    sql.append("and l.floor_id=?");
                    break;
                default:
                    sql.append("select distinct * from location l where floor_id=?");
                    break;

            }
            sql.append("and l.status=0 ");

            Cursor cursor = null;
            try {
                Database database = daoSession.getDatabase();
                if (database != null) {
                    if (missionId != 0) {
                        // Binding follows placeholder order, mission id before floor id.
                        cursor = database.rawQuery(sql.toString(), new String[]{String.valueOf(missionId), String.valueOf(floorId)});
                    } else {
                        cursor = database.rawQuery(sql.toString(), new String[]{String.valueOf(floorId)});
                    }
                    while (cursor.moveToNext()) {
                        Location location = toLocation(cursor);
                        locations.add(location);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return locations;
    }


    private Location toLocation(Cursor cursor) {
        // Maps the current cursor row to a Location by column positions 0 to 7, so every query
        // that feeds it must list the location table's columns first and in table order. A 0 in
        // column 5 becomes a null date; any other value goes through DateUtils.toDate.
        Location location = new Location(
                cursor.getLong(0),
                cursor.getLong(1),
                cursor.getString(2),
                cursor.getString(3),
                cursor.getString(4),
                cursor.getLong(5) == 0 ? null : DateUtils.toDate(cursor.getLong(5)),
                cursor.getInt(6),
                cursor.getString(7));
        return location;
    }


    private Floor toFloor(Cursor cursor) {
        // Positional mapping of floor columns 0 to 7. Column 6 holds the date, and 0 becomes null.
        final Floor floor = new Floor(cursor.getLong(0), cursor.getLong(1), cursor.getString(2), cursor.getString(3), cursor.getInt(4), cursor.getString(5),
                cursor.getLong(6) == 0 ? null : DateUtils.toDate(cursor.getLong(6)), cursor.getInt(7));
        return floor;
    }


    public int countLocations(EquipmentQueryCondition condition) {
        Cursor cursor = null;
        int counts = 0;
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession == null) {
                return counts;
            }
            Database database = daoSession.getDatabase();
            if (database == null) {
                return counts;
            }
            // A null condition returns 0. This is checked after the session and database checks.
            if (condition == null) {
                return counts;
            }
            // Builds the count query from the condition, narrowing to the most specific id
            // present.
            StringBuilder query = new StringBuilder();
            List<String> args = new ArrayList<>();
            query.append("SELECT count(*) from LOCATION L LEFT JOIN FLOOR F on L.FLOOR_ID=F.FLOOR_ID LEFT JOIN APARTMENT A ON F.APARTMENT_ID=A.APARTMENT_ID where 1=1 ");
            // Priority: floor id if nonzero, else apartment id if positive, else building id if
            // non-empty. E.g. floor 0, apartment 5 and building 'B1' count only apartment 5.
            if (condition.getFloorId() != 0) {
                // Numeric ids are appended into the SQL text; only the building id is bound
                // through a placeholder.
                query.append(" and L.FLOOR_ID=").append(condition.getFloorId());
            } else if (condition.getApartmentId() > 0L) {
                query.append(" and A.APARTMENT_ID=").append(condition.getApartmentId());
            } else if (!StringUtils.isEmpty(condition.getBuildingId())) {
                query.append(" and A.BUILDING_ID = ?");
                args.add(condition.getBuildingId());
            }
            // Locations with status -1 are left out; every other status is counted.
            query.append(" and L.status <> -1");

            // args holds zero or one value, matching the number of placeholders written.
            cursor = database.rawQuery(query.toString(), args.toArray(new String[0]));
            while (cursor.moveToNext()) {
                counts = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return counts;
    }

    public int countFloors(EquipmentQueryCondition condition) {
        // Counts floors by apartment id if positive, else by building id if non-empty, else across
        // all floors. Floors with status -1 are excluded. A null condition or any failure gives 0.
        Cursor cursor = null;
        int counts = 0;
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession == null) {
                return counts;
            }
            Database database = daoSession.getDatabase();
            if (database == null) {
                return counts;
            }
            if (condition == null) {
                return counts;
            }
            StringBuilder query = new StringBuilder();
            List<String> args = new ArrayList<>();
            query.append("SELECT count(*) from FLOOR F LEFT JOIN APARTMENT A ON F.APARTMENT_ID=A.APARTMENT_ID where 1=1 ");
            if (condition.getApartmentId() > 0L) {
                query.append(" and F.APARTMENT_ID=").append(condition.getApartmentId());
            } else if (!StringUtils.isEmpty(condition.getBuildingId())) {
                query.append(" and A.BUILDING_ID = ?");
                args.add(condition.getBuildingId());
            }
            query.append(" and F.status <> -1 ");
            cursor = database.rawQuery(query.toString(), args.toArray(new String[0]));
            while (cursor.moveToNext()) {
                counts = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return counts;
    }

    public int countApartments(EquipmentQueryCondition condition) {
        // Counts the apartments of a building, or of every building when the building id is empty.
        // Apartments with status -1 are excluded.
        Cursor cursor = null;
        int counts = 0;
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession == null) {
                return counts;
            }
            Database database = daoSession.getDatabase();
            if (database == null) {
                return counts;
            }
            if (condition == null) {
                return counts;
            }
            StringBuilder query = new StringBuilder();
            List<String> args = new ArrayList<>();
            query.append("SELECT count(*) from APARTMENT A where 1=1 ");
            if (!StringUtils.isEmpty(condition.getBuildingId())) {
                query.append(" and A.BUILDING_ID = ?");
                args.add(condition.getBuildingId());
            }
            query.append(" and A.status <> -1 ");
            cursor = database.rawQuery(query.toString(), args.toArray(new String[0]));
            while (cursor.moveToNext()) {
                counts = cursor.getInt(0);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return counts;
    }

    public List<Location> searchLocations(EquipmentQueryCondition condition) {
        Cursor cursor = null;
        List<Location> locations = new ArrayList<>();
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession == null) {
                return locations;
            }
            Database database = daoSession.getDatabase();
            if (database == null) {
                return locations;
            }
            if (condition == null) {
                return locations;
            }
            // Searches locations over the full building, apartment, floor and location join, with
            // optional narrowing, ordering and paging taken from the condition.
            StringBuilder query = new StringBuilder();
            List<String> args = new ArrayList<>();
            // L.* supplies columns 0 to 7 for toLocation. The four names after it sit at columns 8
            // to 11, with L.location_name selected again so that it is column 11.
            query.append("SELECT L.*,B.building_name,A.apartment_name,F.floor_name,L.location_name from LOCATION L LEFT JOIN FLOOR F on L.FLOOR_ID=F.FLOOR_ID LEFT JOIN APARTMENT A ON F.APARTMENT_ID=A.APARTMENT_ID LEFT JOIN BUILDING B ON A.BUILDING_ID=B.BUILDING_ID where 1=1 ");
            // The most specific filter wins: location id, then floor id, then a positive apartment
            // id, then a non-empty building id.
            if (condition.getLocationId() != 0) {
                query.append(" and L.LOCATION_ID=").append(condition.getLocationId());
            } else if (condition.getFloorId() != 0) {
                query.append(" and F.FLOOR_ID=").append(condition.getFloorId());
            } else if (condition.getApartmentId() > 0L) {
                query.append(" and A.APARTMENT_ID=").append(condition.getApartmentId());
            } else if (!StringUtils.isEmpty(condition.getBuildingId())) {
                query.append(" and B.BUILDING_ID = ?");
                args.add(condition.getBuildingId());
            }
            // All four levels must have a status other than -1. NULL never passes <> -1, so
            // locations without a full parent chain are excluded as well.
            query.append(" and L.status <> -1 and F.status <> -1 and A.status <> -1 and B.status <> -1 ");
            // Results are ordered by building, apartment, floor, then location id, so pages follow
            // the hierarchy.
            query.append(" order by B.building_id,A.apartment_id,F.floor_id,L.location_id ");
            // Paging applies only for a positive limit. Limit 20 with offset 40 appends ' limit 20
            // offset 40', which returns results 41 to 60.
            if (condition.getLimit() > 0) {
                query.append(" limit ").append(condition.getLimit()).append(" offset ").append(condition.getOffset());
            }
            cursor = database.rawQuery(query.toString(), args.toArray(new String[0]));
            while (cursor.moveToNext()) {
                final Location location = toLocation(cursor);
                // The display text joins building, apartment, floor and location names without
                // separators, e.g. 'B1A3F101'.
                location.setLocationText(cursor.getString(8) + cursor.getString(9) + cursor.getString(10) + cursor.getString(11));
                locations.add(location);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return locations;
    }

    public void deleteApartments(List<Long> apartmentIds) {
        // Builds one DELETE with an IN list; ids 3, 7 and 9 give 'delete from apartment where
        // apartment_id in(3,7,9)'.
        StringBuilder builder = new StringBuilder();
        builder.append("delete from apartment where apartment_id in(");
        for (Long id : apartmentIds) {
            builder.append(id.longValue()).append(",");
        }
        // Drops the trailing comma, so the list must hold at least one id. Ids are appended as
        // numbers rather than bound.
        builder.setLength(builder.length() - 1);
        builder.append(")");
        final String sql = builder.toString();
        executeUpdate(sql);
    }

    public void deleteFloors(List<Long> floorIds) {
        // Same IN-list deletion for floors. The list must be non-empty and hold no null elements,
        // since longValue is called on each one.
        StringBuilder builder = new StringBuilder();
        builder.append("delete from floor where floor_id in(");
        for (Long id : floorIds) {
            builder.append(id.longValue()).append(",");
        }
        builder.setLength(builder.length() - 1);
        builder.append(")");
        final String sql = builder.toString();
        executeUpdate(sql);
    }

    public void deleteLocations(List<Long> locationIds) {
        // Same IN-list deletion for locations, with the same non-empty and non-null requirements.
        // Relations are not touched.
        StringBuilder builder = new StringBuilder();
        builder.append("delete from location where location_id in(");
        for (Long id : locationIds) {
            builder.append(id.longValue()).append(",");
        }
        builder.setLength(builder.length() - 1);
        builder.append(")");
        final String sql = builder.toString();
        executeUpdate(sql);
    }

    /**
     * Runs a statement with no result through execSQL. A missing session or database skips it, and
     * IllegalStateException or SQLException is printed rather than thrown.
     */
    private void executeUpdate(String sql) {
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession != null) {
                Database database = daoSession.getDatabase();
                if (database != null) {
                    database.execSQL(sql);
                }
            }
        } catch (IllegalStateException | SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据二维码id返回点位、楼层以及公寓、楼栋信息
     */
    @android.support.annotation.Nullable
    public EquipmentSiteRelation getRelationByQrcode(String qrcode) {
        Cursor cursor = null;
        // Loads the site relation bound to a QR code. Returns null when none matches or the query
        // fails.
        EquipmentSiteRelation relation = null;
        try {
            DaoSession daoSession = EwinApplication.getInstance().getDaoSession();
            if (daoSession == null) {
                return relation;
            }
            Database database = daoSession.getDatabase();
            if (database == null) {
                return relation;
            }
            cursor = database.rawQuery("select * from equipment_site_relation where qrcode_id = ?",
                    new String[]{qrcode});

            while (cursor.moveToNext()) {
                // A new object is created for each row, so when several rows match only the last
                // survives.
                relation = new EquipmentSiteRelation();
                // Columns are read by position: 1 qrcode, 2 location, 3 floor, 4 apartment, 5
                // building. Column 0 and any column after 5 are not copied.
                relation.setQrcodeId(cursor.getString(1));
                relation.setLocationId(cursor.getLong(2));
                relation.setFloorId(cursor.getLong(3));
                relation.setApartmentId(cursor.getLong(4));
                relation.setBuildingId(cursor.getString(5));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return relation;
    }

    private Apartment toApartment(Cursor cursor) {
        // Positional mapping of apartment columns 0 to 11. Columns 5 and 10 hold dates, and each
        // becomes null when it is 0.
        final Apartment apartment = new Apartment(cursor.getLong(0),
                cursor.getString(1), cursor.getString(2),
                cursor.getString(3), cursor.getInt(4),
                cursor.getLong(5) == 0 ? null : DateUtils.toDate(cursor.getLong(5)),
                cursor.getString(6), cursor.getInt(7), cursor.getInt(8),
                cursor.getInt(9),
                cursor.getLong(10) == 0 ? null : DateUtils.toDate(cursor.getLong(10)),
                cursor.getInt(11));
        return apartment;
    }

    private Building toBuilding(Cursor cursor) {
        // Positional mapping of building columns 0 to 18. Column 0 is read as a string id, and
        // columns 4 and 17 are dates that become null when 0. Queries that feed it must put the
        // building columns first.
        final Building b = new Building(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3), cursor.getLong(4) == 0 ? null : DateUtils.toDate(cursor.getLong(4)),
                cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9), cursor.getString(10), cursor.getInt(11), cursor.getInt(12), cursor.getString(13), cursor.getString(14), cursor.getString(15), cursor.getInt(16),
                cursor.getLong(17) == 0 ? null : DateUtils.toDate(cursor.getLong(17)), cursor.getInt(18));
        return b;
    }

}
