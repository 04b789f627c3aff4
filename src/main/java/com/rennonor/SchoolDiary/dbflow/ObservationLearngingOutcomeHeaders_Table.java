/*
 * Maps ObservationLearngingOutcomeHeaders objects to rows of a two-column SQLite table, as a
 * DBFlow ModelAdapter. The bind methods write id and text in the column order of the SQL strings
 * at the end, and loadFromCursor reads them back. Rows are identified only by id, which the field
 * table's headerId_id column refers to.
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

public final class ObservationLearngingOutcomeHeaders_Table extends ModelAdapter<ObservationLearngingOutcomeHeaders> {
  public static final Property<Long> id = new Property<>(ObservationLearngingOutcomeHeaders.class, "id");

  public static final Property<String> text = new Property<>(ObservationLearngingOutcomeHeaders.class, "text");

  /**
   * The order matches the INSERT and UPDATE column lists. The same array instance is returned to
   * every caller.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{id,text};

  public ObservationLearngingOutcomeHeaders_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<ObservationLearngingOutcomeHeaders> getModelClass() {
    return ObservationLearngingOutcomeHeaders.class;
  }

  @Override
  public final ObservationLearngingOutcomeHeaders newInstance() {
    return new ObservationLearngingOutcomeHeaders();
  }

  @Override
  public final Property getProperty(String name) {
    // Quoting lets both id and `id` match. Unknown names throw instead of returning null.
    final String quoted = QueryBuilder.quoteIfNeeded(name);
    switch(quoted) {
      case "`id`": {
        return id;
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
  public final void bindToInsertValues(ContentValues values,
      ObservationLearngingOutcomeHeaders model) {
    values.put("`id`", model.id);
    values.put("`text`", model.text);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement,
      ObservationLearngingOutcomeHeaders model, int start) {
    // With start 0, id goes to placeholder 1 and text to 2.
    statement.bindNumberOrNull(1 + start, model.id);
    statement.bindStringOrNull(2 + start, model.text);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement,
      ObservationLearngingOutcomeHeaders model) {
    // Position 3 repeats id for the WHERE clause of getUpdateStatementQuery.
    statement.bindNumberOrNull(1, model.id);
    statement.bindStringOrNull(2, model.text);
    statement.bindNumberOrNull(3, model.id);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement,
      ObservationLearngingOutcomeHeaders model) {
    statement.bindNumberOrNull(1, model.id);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, ObservationLearngingOutcomeHeaders model) {
    // The null default keeps a missing or NULL id as null.
    model.id = cursor.getLongOrDefault("id", null);
    model.text = cursor.getStringOrDefault("text");
  }

  @Override
  public final boolean exists(ObservationLearngingOutcomeHeaders model, DatabaseWrapper wrapper) {
    // Counts rows whose id equals the model's id.
    return SQLite.selectCountOf()
    .from(ObservationLearngingOutcomeHeaders.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(ObservationLearngingOutcomeHeaders model) {
    final OperatorGroup clause = OperatorGroup.clause();
    clause.and(id.eq(model.id));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `ObservationLearngingOutcomeHeaders`(`id`,`text`) VALUES (?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // The table declares no foreign keys; the field table's headerId_id refers to this id column.
    return "CREATE TABLE IF NOT EXISTS `ObservationLearngingOutcomeHeaders`(`id` INTEGER, `text` TEXT, PRIMARY KEY(`id`))";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `ObservationLearngingOutcomeHeaders` WHERE `id`=?";
  }

  @Override
  public final String getTableName() {
    return "`ObservationLearngingOutcomeHeaders`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `ObservationLearngingOutcomeHeaders` SET `id`=?,`text`=? WHERE `id`=?";
  }
}
