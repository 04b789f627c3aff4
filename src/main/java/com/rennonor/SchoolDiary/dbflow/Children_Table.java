/*
 * Maps the Children model to the SQLite table `Children` through a DBFlow ModelAdapter. The static
 * Property objects name each column for query building. The bind methods copy model fields into
 * ContentValues or into prepared-statement parameters, and loadFromCursor copies cursor columns
 * back into a model. The bind order must match the column order of the SQL strings returned at the
 * bottom. The date of birth goes through the DateConverter taken from the DatabaseHolder in the
 * constructor, and the id column is the primary key that exists, update and delete match on.
 */
package com.rennonor.SchoolDiary.dbflow;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.language.property.TypeConvertedProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.Date;

public final class Children_Table extends ModelAdapter<Children> {
    public static final Property<Long> id = new Property(Children.class, "id");

    public static final Property<String> firstname = new Property(Children.class, "firstname");

    public static final Property<String> middleName = new Property(Children.class, "middleName");

    public static final Property<String> lasttname = new Property(Children.class, "lasttname");

    public static final Property<String> fullname = new Property(Children.class, "fullname");

    /**
     * dob is stored as a Long and exposed as a Date. Its converter is looked up lazily through
     * FlowManager's registered adapter instance, so it resolves only after FlowManager has been
     * initialised. The cast also assumes that the adapter registered for modelClass is this
     * Children_Table.
     */
    public static final TypeConvertedProperty<Long, Date> dob = new TypeConvertedProperty(Children.class, "dob",
            true,
            new TypeConvertedProperty.TypeConverterGetter() {
                @Override
                public TypeConverter getTypeConverter(Class<?> modelClass) {
                    return ((Children_Table) FlowManager.getInstanceAdapter(modelClass)).dateConverter;
                }
            });

    public static final Property<Long> gradeid = new Property(Children.class, "gradeid");

    public static final Property<Long> inRouteId = new Property(Children.class, "inRouteId");

    public static final Property<Long> outRouteId = new Property(Children.class, "outRouteId");

    public static final Property<Long> parentid = new Property(Children.class, "parentid");

    public static final Property<String> imageurl = new Property(Children.class, "imageurl");

    public static final Property<String> allergy = new Property(Children.class, "allergy");

    public static final Property<String> status = new Property(Children.class, "status");

    public static final Property<String> enrollmentNumber = new Property(Children.class, "enrollmentNumber");

    public static final Property<String> externalReferenceStatus = new Property(Children.class, "externalReferenceStatus");

    public static final Property<Integer> rollNumber = new Property(Children.class, "rollNumber");

    public static final Property<String> scholarNumber = new Property(Children.class, "scholarNumber");

    public static final Property<String> controlNumber = new Property(Children.class, "controlNumber");

    public static final Property<String> motherName = new Property(Children.class, "motherName");

    public static final Property<String> fatherName = new Property(Children.class, "fatherName");

    /**
     * This array's order matches the column order in getCompiledStatementQuery,
     * getUpdateStatementQuery and getCreationQuery. A new column has to be added in the same
     * position in all of them, and in every bind method.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id, firstname, middleName, lasttname, fullname, dob, gradeid, inRouteId, outRouteId, parentid, imageurl, allergy, status, enrollmentNumber, externalReferenceStatus, rollNumber, scholarNumber, controlNumber, motherName, fatherName};

    /**
     * Converts between the model's Date and the Long stored in `dob`. It is set once in the
     * constructor and shared by every bind and load path.
     */
    private final DateConverter dateConverter;

    public Children_Table(DatabaseHolder holder, DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
        // The cast assumes that the converter the holder has registered for Date is a
        // DateConverter.
        dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
    }

    @Override
    public final Class<Children> getModelClass() {
        return Children.class;
    }

    @Override
    public final String getTableName() {
        return "`Children`";
    }

    @Override
    public final Children newInstance() {
        return new Children();
    }

    @Override
    public final Property getProperty(String propertyName) {
        // quoteIfNeeded wraps a bare name in backticks, so both "firstname" and "`firstname`"
        // reach the same case. Matching is case-sensitive, so "FirstName" falls through to the
        // exception.
        final String columnName = QueryBuilder.quoteIfNeeded(propertyName);
        switch (columnName) {
            case "`id`":
                return id;
            case "`firstname`":
                return firstname;
            case "`middleName`":
                return middleName;
            case "`lasttname`":
                return lasttname;
            case "`fullname`":
                return fullname;
            case "`dob`":
                return dob;
            case "`gradeid`":
                return gradeid;
            case "`inRouteId`":
                return inRouteId;
            case "`outRouteId`":
                return outRouteId;
            case "`parentid`":
                return parentid;
            case "`imageurl`":
                return imageurl;
            case "`allergy`":
                return allergy;
            case "`status`":
                return status;
            case "`enrollmentNumber`":
                return enrollmentNumber;
            case "`externalReferenceStatus`":
                return externalReferenceStatus;
            case "`rollNumber`":
                return rollNumber;
            case "`scholarNumber`":
                return scholarNumber;
            case "`controlNumber`":
                return controlNumber;
            case "`motherName`":
                return motherName;
            case "`fatherName`":
                return fatherName;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    @Override
    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    @Override
    public final void bindToInsertValues(ContentValues values, Children model) {
        // Keys are the quoted column names. A null boxed field is stored as SQL NULL.
        values.put("`id`", model.id);
        values.put("`firstname`", model.firstname);
        values.put("`middleName`", model.middleName);
        values.put("`lasttname`", model.lasttname);
        values.put("`fullname`", model.fullname);
        // The null check keeps a null Date out of the converter. A non-null Date is stored as the
        // converter's Long value.
        values.put("`dob`", model.dob != null ? dateConverter.getDBValue(model.dob) : null);
        values.put("`gradeid`", model.gradeid);
        values.put("`inRouteId`", model.inRouteId);
        values.put("`outRouteId`", model.outRouteId);
        values.put("`parentid`", model.parentid);
        values.put("`imageurl`", model.imageurl);
        values.put("`allergy`", model.allergy);
        values.put("`status`", model.status);
        values.put("`enrollmentNumber`", model.enrollmentNumber);
        values.put("`externalReferenceStatus`", model.externalReferenceStatus);
        // rollNumber is a primitive int boxed for ContentValues, so this path never writes NULL
        // for it.
        values.put("`rollNumber`", Integer.valueOf(model.rollNumber));
        values.put("`scholarNumber`", model.scholarNumber);
        values.put("`controlNumber`", model.controlNumber);
        values.put("`motherName`", model.motherName);
        values.put("`fatherName`", model.fatherName);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, Children model, int start) {
        // Each position is offset by start so that the same binding can follow earlier parameters.
        // With start 0, positions 1 to 20 fill the 20 placeholders of getCompiledStatementQuery in
        // column order.
        statement.bindNumberOrNull(1 + start, model.id);
        statement.bindStringOrNull(2 + start, model.firstname);
        statement.bindStringOrNull(3 + start, model.middleName);
        statement.bindStringOrNull(4 + start, model.lasttname);
        statement.bindStringOrNull(5 + start, model.fullname);
        statement.bindNumberOrNull(6 + start, model.dob != null ? dateConverter.getDBValue(model.dob) : null);
        statement.bindNumberOrNull(7 + start, model.gradeid);
        statement.bindNumberOrNull(8 + start, model.inRouteId);
        statement.bindNumberOrNull(9 + start, model.outRouteId);
        statement.bindNumberOrNull(10 + start, model.parentid);
        statement.bindStringOrNull(11 + start, model.imageurl);
        statement.bindStringOrNull(12 + start, model.allergy);
        statement.bindStringOrNull(13 + start, model.status);
        statement.bindStringOrNull(14 + start, model.enrollmentNumber);
        statement.bindStringOrNull(15 + start, model.externalReferenceStatus);
        // bindLong is used because rollNumber is a primitive int and cannot be null.
        statement.bindLong(16 + start, model.rollNumber);
        statement.bindStringOrNull(17 + start, model.scholarNumber);
        statement.bindStringOrNull(18 + start, model.controlNumber);
        statement.bindStringOrNull(19 + start, model.motherName);
        statement.bindStringOrNull(20 + start, model.fatherName);
    }

    @Override
    public final void bindToUpdateStatement(DatabaseStatement statement, Children model) {
        // Positions 1 to 20 fill the SET list of getUpdateStatementQuery in column order.
        statement.bindNumberOrNull(1, model.id);
        statement.bindStringOrNull(2, model.firstname);
        statement.bindStringOrNull(3, model.middleName);
        statement.bindStringOrNull(4, model.lasttname);
        statement.bindStringOrNull(5, model.fullname);
        statement.bindNumberOrNull(6, model.dob != null ? dateConverter.getDBValue(model.dob) : null);
        statement.bindNumberOrNull(7, model.gradeid);
        statement.bindNumberOrNull(8, model.inRouteId);
        statement.bindNumberOrNull(9, model.outRouteId);
        statement.bindNumberOrNull(10, model.parentid);
        statement.bindStringOrNull(11, model.imageurl);
        statement.bindStringOrNull(12, model.allergy);
        statement.bindStringOrNull(13, model.status);
        statement.bindStringOrNull(14, model.enrollmentNumber);
        statement.bindStringOrNull(15, model.externalReferenceStatus);
        statement.bindLong(16, model.rollNumber);
        statement.bindStringOrNull(17, model.scholarNumber);
        statement.bindStringOrNull(18, model.controlNumber);
        statement.bindStringOrNull(19, model.motherName);
        statement.bindStringOrNull(20, model.fatherName);
        // The 21st parameter is the WHERE `id`=? clause, so the model's current id both selects
        // the row and is rewritten into it unchanged.
        statement.bindNumberOrNull(21, model.id);
    }

    @Override
    public final void bindToDeleteStatement(DatabaseStatement statement, Children model) {
        // Binds only the id for the single placeholder of getDeleteStatementQuery.
        statement.bindNumberOrNull(1, model.id);
    }

    @Override
    public final void loadFromCursor(FlowCursor cursor, Children model) {
        // Columns are read by name, so their order in the cursor does not matter. The null default
        // makes a missing or NULL id come back as null rather than 0.
        model.id = cursor.getLongOrDefault("id",null);
        model.firstname = cursor.getStringOrDefault("firstname");
        model.middleName = cursor.getStringOrDefault("middleName");
        model.lasttname = cursor.getStringOrDefault("lasttname");
        model.fullname = cursor.getStringOrDefault("fullname");
        // A getColumnIndex of -1 means the cursor lacks the column. In that case, or when the
        // value is NULL, the converter receives null; otherwise it receives the stored long.
        final int index_dob = cursor.getColumnIndex("dob");
        if (index_dob != -1 && !cursor.isNull(index_dob)) {
            model.dob = dateConverter.getModelValue(cursor.getLong(index_dob));
        } else {
            model.dob = dateConverter.getModelValue(null);
        }
        model.gradeid =  cursor.getLongOrDefault("gradeid",null);
        model.inRouteId =cursor.getLongOrDefault("inRouteId",null);
        model.outRouteId = cursor.getLongOrDefault("outRouteId",null);
        model.parentid = cursor.getLongOrDefault("parentid",null);
        model.imageurl = cursor.getStringOrDefault("imageurl");
        model.allergy = cursor.getStringOrDefault("allergy");
        model.status = cursor.getStringOrDefault("status");
        model.enrollmentNumber = cursor.getStringOrDefault("enrollmentNumber");
        model.externalReferenceStatus = cursor.getStringOrDefault("externalReferenceStatus");
        // rollNumber is a primitive int, so the int default is used when the column is missing or
        // NULL.
        model.rollNumber = cursor.getIntOrDefault("rollNumber");
        model.scholarNumber = cursor.getStringOrDefault("scholarNumber");
        model.controlNumber = cursor.getStringOrDefault("controlNumber");
        model.motherName = cursor.getStringOrDefault("motherName");
        model.fatherName = cursor.getStringOrDefault("fatherName");
    }

    @Override
    public final boolean exists(Children model, DatabaseWrapper wrapper) {
        // Counts the rows whose id equals the model's id and reports whether that count has data.
        return SQLite.selectCountOf()
                .from(Children.class)
                .where(getPrimaryConditionClause(model))
                .hasData(wrapper);
    }

    @Override
    public final OperatorGroup getPrimaryConditionClause(Children model) {
        // The primary key is id alone, so exists, update and delete each match on exactly this one
        // condition.
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(id.eq(model.id));
        return clause;
    }

    @Override
    public final String getCompiledStatementQuery() {
        // The 20 placeholders are filled by bindToInsertStatement, positions 1 to 20 plus start.
        return "INSERT INTO `Children`(`id`,`firstname`,`middleName`,`lasttname`,`fullname`,`dob`,`gradeid`,`inRouteId`,`outRouteId`,`parentid`,`imageurl`,`allergy`,`status`,`enrollmentNumber`,`externalReferenceStatus`,`rollNumber`,`scholarNumber`,`controlNumber`,`motherName`,`fatherName`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    @Override
    public final String getCreationQuery() {
        // IF NOT EXISTS keeps an existing table as it is, so a change to this schema is not
        // applied to an existing table. Because `id` is declared INTEGER and named in PRIMARY KEY,
        // SQLite treats it as the rowid, and inserting a null id makes SQLite assign one.
        return "CREATE TABLE IF NOT EXISTS `Children`(`id` INTEGER, `firstname` TEXT, `middleName` TEXT, `lasttname` TEXT, `fullname` TEXT, `dob` INTEGER, `gradeid` INTEGER, `inRouteId` INTEGER, `outRouteId` INTEGER, `parentid` INTEGER, `imageurl` TEXT, `allergy` TEXT, `status` TEXT, `enrollmentNumber` TEXT, `externalReferenceStatus` TEXT, `rollNumber` INTEGER, `scholarNumber` TEXT, `controlNumber` TEXT, `motherName` TEXT, `fatherName` TEXT, PRIMARY KEY(`id`))";
    }

    @Override
    public final String getDeleteStatementQuery() {
        return "DELETE FROM `Children` WHERE `id`=?";
    }

    @Override
    public final String getUpdateStatementQuery() {
        // `id` appears in both the SET list and the WHERE clause, which gives the 21 parameters
        // bound in bindToUpdateStatement.
        return "UPDATE `Children` SET `id`=?,`firstname`=?,`middleName`=?,`lasttname`=?,`fullname`=?,`dob`=?,`gradeid`=?,`inRouteId`=?,`outRouteId`=?,`parentid`=?,`imageurl`=?,`allergy`=?,`status`=?,`enrollmentNumber`=?,`externalReferenceStatus`=?,`rollNumber`=?,`scholarNumber`=?,`controlNumber`=?,`motherName`=?,`fatherName`=? WHERE `id`=?";
    }
}
