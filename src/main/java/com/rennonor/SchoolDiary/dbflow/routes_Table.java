/*
 * Maps routes objects to and from a SQLite table named routes through DBFlow's ModelAdapter base
 * class, in the same way as the UserInfo adapter but with seven columns. id is the key; name and
 * vehicleNumber are text; the start and end latitude and longitude are REAL columns held as boxed
 * Double. Each bind method's index order must match the column order of the matching SQL string at
 * the end of the class.
 */
package com.rennonor.SchoolDiary.dbflow;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class routes_Table extends ModelAdapter<routes> {
  /**
   * Boxed Long so an unset key can be null; it is the PRIMARY KEY in getCreationQuery.
   */
  public static final Property<Long> id = new Property<Long>(routes.class, "id");

  public static final Property<String> name = new Property<String>(routes.class, "name");

  public static final Property<String> vehicleNumber = new Property<String>(routes.class, "vehicleNumber");

  /**
   * Double rather than double lets a coordinate stay null, which the bind and load methods carry
   * through as SQL NULL.
   */
  public static final Property<Double> startLatitude = new Property<Double>(routes.class, "startLatitude");

  public static final Property<Double> startLongitude = new Property<Double>(routes.class, "startLongitude");

  public static final Property<Double> endLatitude = new Property<Double>(routes.class, "endLatitude");

  public static final Property<Double> endLongitude = new Property<Double>(routes.class, "endLongitude");

  /**
   * Order matches the insert and create column lists.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = {id,name,vehicleNumber,startLatitude,startLongitude,endLatitude,endLongitude};

  public routes_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<routes> getModelClass() {
    return routes.class;
  }

  @Override
  public final routes newInstance() {
    return new routes();
  }

  @Override
  @SuppressWarnings("unchecked")
  public final Property getProperty(String columnName) {
    // Names are matched in backtick-quoted, case-sensitive form; anything else reaches the
    // throwing default branch.
    switch(QueryBuilder.quoteIfNeeded(columnName)) {
      case "`id`": {
        return id;
      }
      case "`name`": {
        return name;
      }
      case "`vehicleNumber`": {
        return vehicleNumber;
      }
      case "`startLatitude`": {
        return startLatitude;
      }
      case "`startLongitude`": {
        return startLongitude;
      }
      case "`endLatitude`": {
        return endLatitude;
      }
      case "`endLongitude`": {
        return endLongitude;
      }
      default:
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, routes model) {
    // Each column is keyed by its backtick-quoted name, and null fields are put as null values.
    values.put("`id`", model.id);
    values.put("`name`", model.name);
    values.put("`vehicleNumber`", model.vehicleNumber);
    values.put("`startLatitude`", model.startLatitude);
    values.put("`startLongitude`", model.startLongitude);
    values.put("`endLatitude`", model.endLatitude);
    values.put("`endLongitude`", model.endLongitude);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement,
      routes model, int start) {
    // With start 0, id binds to 1 and endLongitude to 7, matching the seven placeholders of
    // getCompiledStatementQuery.
    statement.bindNumberOrNull(1 + start , model.id);
    statement.bindStringOrNull(2 + start , model.name);
    statement.bindStringOrNull(3 + start , model.vehicleNumber);
    // The coordinates use the double binder so they are stored as REAL.
    statement.bindDoubleOrNull(4 + start , model.startLatitude);
    statement.bindDoubleOrNull(5 + start , model.startLongitude);
    statement.bindDoubleOrNull(6 + start , model.endLatitude);
    statement.bindDoubleOrNull(7 + start , model.endLongitude);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement,
      routes model) {
    // Indexes 1 to 7 fill the SET list in getUpdateStatementQuery's column order.
    statement.bindNumberOrNull(1 , model.id);
    statement.bindStringOrNull(2 , model.name);
    statement.bindStringOrNull(3 , model.vehicleNumber);
    statement.bindDoubleOrNull(4 , model.startLatitude);
    statement.bindDoubleOrNull(5 , model.startLongitude);
    statement.bindDoubleOrNull(6 , model.endLatitude);
    statement.bindDoubleOrNull(7 , model.endLongitude);
    // Index 8 is the WHERE key, bound from the same current id as index 1.
    statement.bindNumberOrNull(8 , model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, routes model) {
    // Fills the single placeholder of getDeleteStatementQuery.
    statement.bindNumberOrNull(1 , model.id);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, routes model) {
    // A null default makes a NULL or absent column give null rather than 0.
    model.id = cursor.getLongOrDefault("id", null);
    model.name = cursor.getStringOrDefault("name");
    model.vehicleNumber = cursor.getStringOrDefault("vehicleNumber");
    // A NULL or absent coordinate loads as null rather than 0.0.
    model.startLatitude = cursor.getDoubleOrDefault("startLatitude", null);
    model.startLongitude = cursor.getDoubleOrDefault("startLongitude", null);
    model.endLatitude = cursor.getDoubleOrDefault("endLatitude", null);
    model.endLongitude = cursor.getDoubleOrDefault("endLongitude", null);
  }

  @Override
  public final boolean exists(routes model, DatabaseWrapper wrapper) {
    // True when at least one row has this model's id.
    return SQLite.selectCountOf()
    .from(routes.class)
    .where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(routes model) {
    OperatorGroup clause = OperatorGroup.clause();
    // Only id forms the key condition.
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `routes`(`id`,`name`,`vehicleNumber`,`startLatitude`,`startLongitude`,`endLatitude`,`endLongitude`) VALUES (?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS makes the call a no-op when the table is already present.
    return "CREATE TABLE IF NOT EXISTS `routes`(`id` INTEGER, `name` TEXT, `vehicleNumber` TEXT, `startLatitude` REAL, `startLongitude` REAL, `endLatitude` REAL, `endLongitude` REAL, PRIMARY KEY(`id`))";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `routes` WHERE `id`=?";
  }

  @Override
  public final String getTableName() {
    return "`routes`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Eight placeholders, the last one being the WHERE key.
    return "UPDATE `routes` SET `id`=?,`name`=?,`vehicleNumber`=?,`startLatitude`=?,`startLongitude`=?,`endLatitude`=?,`endLongitude`=? WHERE `id`=?";
  }
}
