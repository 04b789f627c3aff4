/*
 * Maps ObservationLearngingOutcomeFields objects to rows of a SQLite table and back, as a DBFlow
 * ModelAdapter. The static Property fields name the six columns, and the bind methods copy model
 * fields into the insert, update and delete statements using the same column order as the SQL
 * strings at the end. The header link is stored as the header's id in headerId_id. loadFromCursor
 * turns that id back into an ObservationLearngingOutcomeHeaders object with a second query. Any
 * change to a column must be made in the properties, the bind positions, the cursor reads and
 * every SQL string together.
 */
package com.rennonor.SchoolDiary.dbflow;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class ObservationLearngingOutcomeFields_Table extends ModelAdapter<ObservationLearngingOutcomeFields> {
  public static final Property<Long> id = new Property<>(ObservationLearngingOutcomeFields.class, "id");

  /**
   * Holds only the id of the linked header row. It is the foreign-key column declared in
   * getCreationQuery.
   */
  public static final Property<Long> headerId_id = new Property<>(ObservationLearngingOutcomeFields.class, "headerId_id");

  public static final Property<Integer> minMonth = new Property<>(ObservationLearngingOutcomeFields.class, "minMonth");

  public static final Property<Integer> maxMonth = new Property<>(ObservationLearngingOutcomeFields.class, "maxMonth");

  public static final Property<String> headerText = new Property<>(ObservationLearngingOutcomeFields.class, "headerText");

  public static final Property<String> text = new Property<>(ObservationLearngingOutcomeFields.class, "text");

  /**
   * The order matches the column lists of the INSERT and UPDATE strings. getAllColumnProperties
   * returns this same array instance, so callers share it.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,headerId_id,minMonth,maxMonth,headerText,text};

  public ObservationLearngingOutcomeFields_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<ObservationLearngingOutcomeFields> getModelClass() {
    return ObservationLearngingOutcomeFields.class;
  }

  @Override
  public final ObservationLearngingOutcomeFields newInstance() {
    return new ObservationLearngingOutcomeFields();
  }

  @Override
  public final Property getProperty(String name) {
    // The name is quoted first, so both id and `id` reach the backticked cases. Any other name,
    // including a column of another table, throws.
    final String quoted = QueryBuilder.quoteIfNeeded(name);
    switch(quoted) {
      case "`id`": {
        return id;
      }
      case "`headerId_id`": {
        return headerId_id;
      }
      case "`minMonth`": {
        return minMonth;
      }
      case "`maxMonth`": {
        return maxMonth;
      }
      case "`headerText`": {
        return headerText;
      }
      case "`text`": {
        return text;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, ObservationLearngingOutcomeFields model) {
    values.put("`id`", model.id);
    // A null header is stored as SQL NULL. A non-null header contributes only its id.
    if (model.headerId!= null) {
      values.put("`headerId_id`", model.headerId.id);
    } else {
      values.putNull("`headerId_id`");
    }
    values.put("`minMonth`", model.minMonth);
    values.put("`maxMonth`", model.maxMonth);
    values.put("`headerText`", model.headerText);
    values.put("`text`", model.text);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, ObservationLearngingOutcomeFields model, int start) {
    // start shifts all six positions. For example, start 0 binds id at 1 and text at 6, matching
    // the placeholders of getCompiledStatementQuery.
    statement.bindNumberOrNull(1 + start, model.id);
    if(model.headerId != null) {
      statement.bindNumberOrNull(2 + start,model.headerId.id);
    } else {
      statement.bindNull( 2 + start);
    }
    statement.bindNumberOrNull(3 + start, model.minMonth);
    statement.bindNumberOrNull(4 + start, model.maxMonth);
    statement.bindStringOrNull(5 + start, model.headerText);
    statement.bindStringOrNull(6 + start, model.text);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, ObservationLearngingOutcomeFields model) {
    // Positions 1 to 6 fill the SET list of getUpdateStatementQuery. Position 7 repeats id for its
    // WHERE clause, so the row is matched by the model's current id.
    statement.bindNumberOrNull(1, model.id);
    if(model.headerId != null) {
      statement.bindNumberOrNull(2, model.headerId.id);
    } else {
      statement.bindNull( 2);
    }
    statement.bindNumberOrNull(3, model.minMonth);
    statement.bindNumberOrNull(4, model.maxMonth);
    statement.bindStringOrNull(5, model.headerText);
    statement.bindStringOrNull(6, model.text);
    statement.bindNumberOrNull(7, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement,
      ObservationLearngingOutcomeFields model) {
    // Fills the single id placeholder in getDeleteStatementQuery.
    statement.bindNumberOrNull(1, model.id);
  }

  @Override
  public final String getCreationQuery() {
    // The headers table name comes from FlowManager when this string is built. The foreign key
    // declares NO ACTION for both update and delete.
    return "CREATE TABLE IF NOT EXISTS `ObservationLearngingOutcomeFields`(`id` INTEGER, `headerId_id` INTEGER, `minMonth` INTEGER, `maxMonth` INTEGER, `headerText` TEXT, `text` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`headerId_id`) REFERENCES "
        + FlowManager.getTableName(ObservationLearngingOutcomeHeaders.class) + "(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION);";
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, ObservationLearngingOutcomeFields model) {
    // Passing null as the default keeps a missing column or SQL NULL as null rather than 0.
    model.id = cursor.getLongOrDefault("id", null);
    final int index_headerId = cursor.getColumnIndex("headerId_id");
    // An index of -1 means the cursor has no headerId_id column. That case and a NULL value both
    // leave the model with a null header.
    if(index_headerId != -1 && !cursor.isNull(index_headerId)) {
      // Each loaded row with a header id runs one more select on the headers table, matching on
      // its id.
      model.headerId = SQLite.select()
      .from(ObservationLearngingOutcomeHeaders.class)
      .where().and(ObservationLearngingOutcomeHeaders_Table.id.eq(cursor.getLong(index_headerId))).querySingle();
    } else {
      model.headerId = null;
    }
    // The null defaults keep absent month values as null instead of 0.
    model.minMonth = cursor.getIntOrDefault("minMonth", null);
    model.maxMonth = cursor.getIntOrDefault("maxMonth", null);
    model.headerText = cursor.getStringOrDefault("headerText");
    model.text = cursor.getStringOrDefault("text");
  }

  @Override
  public final boolean exists(ObservationLearngingOutcomeFields model, DatabaseWrapper wrapper) {
    // True when at least one row has the model's id, using the clause from
    // getPrimaryConditionClause.
    return SQLite.selectCountOf()
    .from(ObservationLearngingOutcomeFields.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(ObservationLearngingOutcomeFields model) {
    final OperatorGroup clause = OperatorGroup.clause();
    // The primary key is id alone, so this single equality identifies a row.
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `ObservationLearngingOutcomeFields`(`id`,`headerId_id`,`minMonth`,`maxMonth`,`headerText`,`text`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `ObservationLearngingOutcomeFields` WHERE `id`=?";
  }

  @Override
  public final String getTableName() {
    return "`ObservationLearngingOutcomeFields`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `ObservationLearngingOutcomeFields` SET `id`=?,`headerId_id`=?,`minMonth`=?,`maxMonth`=?,`headerText`=?,`text`=? WHERE `id`=?";
  }
}
