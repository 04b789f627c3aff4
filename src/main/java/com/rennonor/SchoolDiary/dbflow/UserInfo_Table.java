/*
 * Maps UserInfo objects to and from a SQLite table named UserInfo through DBFlow's ModelAdapter
 * base class. The static Property fields name the sixteen columns for query building, and the bind
 * methods fill the `?` placeholders of the SQL strings returned at the end of the class. Each bind
 * method's index order must therefore match its SQL string's column order. serveruserid is the
 * only key column: it forms the primary condition used by exists, fills the single delete
 * placeholder and is the last parameter of the update. loadFromCursor reads columns by name, so it
 * does not depend on the column order of the result set.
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

public final class UserInfo_Table extends ModelAdapter<UserInfo> {
  /**
   * Boxed Long so a missing key can be held as null; this is the PRIMARY KEY column in
   * getCreationQuery.
   */
  public static final Property<Long> serveruserid = new Property<Long>(UserInfo.class, "serveruserid");

  public static final Property<String> firstname = new Property<String>(UserInfo.class, "firstname");

  public static final Property<String> middleName = new Property<String>(UserInfo.class, "middleName");

  public static final Property<String> lastname = new Property<String>(UserInfo.class, "lastname");

  public static final Property<String> child_details = new Property<String>(UserInfo.class, "child_details");

  public static final Property<String> role = new Property<String>(UserInfo.class, "role");

  public static final Property<String> imageurl = new Property<String>(UserInfo.class, "imageurl");

  public static final Property<String> phonenumber = new Property<String>(UserInfo.class, "phonenumber");

  public static final Property<String> emailaddress = new Property<String>(UserInfo.class, "emailaddress");

  public static final Property<String> birthday = new Property<String>(UserInfo.class, "birthday");

  public static final Property<String> userCategory = new Property<String>(UserInfo.class, "userCategory");

  public static final Property<String> gradeSubjects = new Property<String>(UserInfo.class, "gradeSubjects");

  public static final Property<String> alternatePhone = new Property<String>(UserInfo.class, "alternatePhone");

  public static final Property<String> alternatePhoneRelation = new Property<String>(UserInfo.class, "alternatePhoneRelation");

  public static final Property<String> relation = new Property<String>(UserInfo.class, "relation");

  public static final Property<String> address = new Property<String>(UserInfo.class, "address");

  /**
   * Order here matches the column order of the insert and create statements, and
   * getAllColumnProperties hands out this same array instance.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = {serveruserid,firstname,middleName,lastname,child_details,role,imageurl,phonenumber,emailaddress,birthday,userCategory,gradeSubjects,alternatePhone,alternatePhoneRelation,relation,address};

  /**
   * The database definition is passed straight to the base adapter, which ties this table to that
   * database.
   */
  public UserInfo_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<UserInfo> getModelClass() {
    return UserInfo.class;
  }

  @Override
  public final UserInfo newInstance() {
    return new UserInfo();
  }

  @Override
  @SuppressWarnings("unchecked")
  public final Property getProperty(String name) {
    // The name is compared in its backtick-quoted form, which is why every case label carries
    // backticks; the comparison is case-sensitive, so "FirstName" falls to the default branch.
    switch(QueryBuilder.quoteIfNeeded(name)) {
      case "`serveruserid`": {
        return serveruserid;
      }
      case "`firstname`": {
        return firstname;
      }
      case "`middleName`": {
        return middleName;
      }
      case "`lastname`": {
        return lastname;
      }
      case "`child_details`": {
        return child_details;
      }
      case "`role`": {
        return role;
      }
      case "`imageurl`": {
        return imageurl;
      }
      case "`phonenumber`": {
        return phonenumber;
      }
      case "`emailaddress`": {
        return emailaddress;
      }
      case "`birthday`": {
        return birthday;
      }
      case "`userCategory`": {
        return userCategory;
      }
      case "`gradeSubjects`": {
        return gradeSubjects;
      }
      case "`alternatePhone`": {
        return alternatePhone;
      }
      case "`alternatePhoneRelation`": {
        return alternatePhoneRelation;
      }
      case "`relation`": {
        return relation;
      }
      case "`address`": {
        return address;
      }
      default:
        // An unknown column name throws instead of returning null, so callers get an immediate
        // failure for a column from another table.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, UserInfo model) {
    // Keys are backtick-quoted column names, and a null field is put as a null value for that
    // column.
    values.put("`serveruserid`", model.serveruserid);
    values.put("`firstname`", model.firstname);
    values.put("`middleName`", model.middleName);
    values.put("`lastname`", model.lastname);
    values.put("`child_details`", model.child_details);
    values.put("`role`", model.role);
    values.put("`imageurl`", model.imageurl);
    values.put("`phonenumber`", model.phonenumber);
    values.put("`emailaddress`", model.emailaddress);
    values.put("`birthday`", model.birthday);
    values.put("`userCategory`", model.userCategory);
    values.put("`gradeSubjects`", model.gradeSubjects);
    values.put("`alternatePhone`", model.alternatePhone);
    values.put("`alternatePhoneRelation`", model.alternatePhoneRelation);
    values.put("`relation`", model.relation);
    values.put("`address`", model.address);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement,
      UserInfo model, int start) {
    // start shifts every index, so with start 0 serveruserid binds to 1 and address to 16,
    // matching the sixteen placeholders of getCompiledStatementQuery; with start 5 they bind to 6
    // through 21.
    statement.bindNumberOrNull(1 + start , model.serveruserid);
    statement.bindStringOrNull(2 + start , model.firstname);
    statement.bindStringOrNull(3 + start , model.middleName);
    statement.bindStringOrNull(4 + start , model.lastname);
    statement.bindStringOrNull(5 + start , model.child_details);
    statement.bindStringOrNull(6 + start , model.role);
    statement.bindStringOrNull(7 + start , model.imageurl);
    statement.bindStringOrNull(8 + start , model.phonenumber);
    statement.bindStringOrNull(9 + start , model.emailaddress);
    statement.bindStringOrNull(10 + start , model.birthday);
    statement.bindStringOrNull(11 + start , model.userCategory);
    statement.bindStringOrNull(12 + start , model.gradeSubjects);
    statement.bindStringOrNull(13 + start , model.alternatePhone);
    statement.bindStringOrNull(14 + start , model.alternatePhoneRelation);
    statement.bindStringOrNull(15 + start , model.relation);
    statement.bindStringOrNull(16 + start , model.address);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement,
      UserInfo model) {
    // Indexes 1 to 16 fill the SET list of getUpdateStatementQuery in its column order.
    statement.bindNumberOrNull(1 , model.serveruserid);
    statement.bindStringOrNull(2 , model.firstname);
    statement.bindStringOrNull(3 , model.middleName);
    statement.bindStringOrNull(4 , model.lastname);
    statement.bindStringOrNull(5 , model.child_details);
    statement.bindStringOrNull(6 , model.role);
    statement.bindStringOrNull(7 , model.imageurl);
    statement.bindStringOrNull(8 , model.phonenumber);
    statement.bindStringOrNull(9 , model.emailaddress);
    statement.bindStringOrNull(10 , model.birthday);
    statement.bindStringOrNull(11 , model.userCategory);
    statement.bindStringOrNull(12 , model.gradeSubjects);
    statement.bindStringOrNull(13 , model.alternatePhone);
    statement.bindStringOrNull(14 , model.alternatePhoneRelation);
    statement.bindStringOrNull(15 , model.relation);
    statement.bindStringOrNull(16 , model.address);
    // Index 17 is the WHERE placeholder; because the same current serveruserid is bound here and
    // at index 1, the row is found by its present key and the key is rewritten to the same value.
    statement.bindNumberOrNull(17 , model.serveruserid);
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, UserInfo model) {
    // Fills the single placeholder of getDeleteStatementQuery.
    statement.bindNumberOrNull(1 , model.serveruserid);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, UserInfo model) {
    // A null default means a NULL or absent column yields null rather than 0 for the key.
    model.serveruserid = cursor.getLongOrDefault("serveruserid", null);
    // The string reads take no default argument and give null when the column is NULL or absent.
    model.firstname = cursor.getStringOrDefault("firstname");
    model.middleName = cursor.getStringOrDefault("middleName");
    model.lastname = cursor.getStringOrDefault("lastname");
    model.child_details = cursor.getStringOrDefault("child_details");
    model.role = cursor.getStringOrDefault("role");
    model.imageurl = cursor.getStringOrDefault("imageurl");
    model.phonenumber = cursor.getStringOrDefault("phonenumber");
    model.emailaddress = cursor.getStringOrDefault("emailaddress");
    model.birthday = cursor.getStringOrDefault("birthday");
    model.userCategory = cursor.getStringOrDefault("userCategory");
    model.gradeSubjects = cursor.getStringOrDefault("gradeSubjects");
    model.alternatePhone = cursor.getStringOrDefault("alternatePhone");
    model.alternatePhoneRelation = cursor.getStringOrDefault("alternatePhoneRelation");
    model.relation = cursor.getStringOrDefault("relation");
    model.address = cursor.getStringOrDefault("address");
  }

  @Override
  public final boolean exists(UserInfo model, DatabaseWrapper wrapper) {
    // Counts rows matching the key clause; hasData is true when at least one row matches, so only
    // serveruserid decides existence.
    return SQLite.selectCountOf()
    .from(UserInfo.class)
    .where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(UserInfo model) {
    OperatorGroup clause = OperatorGroup.clause();
    // The clause compares serveruserid alone, the table's only key column.
    clause.and(serveruserid.eq(model.serveruserid));
    return clause;
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Sixteen placeholders in the same order as bindToInsertStatement, which offsets them by
    // start.
    return "INSERT INTO `UserInfo`(`serveruserid`,`firstname`,`middleName`,`lastname`,`child_details`,`role`,`imageurl`,`phonenumber`,`emailaddress`,`birthday`,`userCategory`,`gradeSubjects`,`alternatePhone`,`alternatePhoneRelation`,`relation`,`address`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS makes repeated calls a no-op on an existing table; serveruserid is the only
    // INTEGER column, and every other column, birthday included, is TEXT.
    return "CREATE TABLE IF NOT EXISTS `UserInfo`(`serveruserid` INTEGER, `firstname` TEXT, `middleName` TEXT, `lastname` TEXT, `child_details` TEXT, `role` TEXT, `imageurl` TEXT, `phonenumber` TEXT, `emailaddress` TEXT, `birthday` TEXT, `userCategory` TEXT, `gradeSubjects` TEXT, `alternatePhone` TEXT, `alternatePhoneRelation` TEXT, `relation` TEXT, `address` TEXT, PRIMARY KEY(`serveruserid`))";
  }

  @Override
  public final String getDeleteStatementQuery() {
    // Deletes by key alone, paired with bindToDeleteStatement.
    return "DELETE FROM `UserInfo` WHERE `serveruserid`=?";
  }

  @Override
  public final String getTableName() {
    // Returned already quoted with backticks.
    return "`UserInfo`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Seventeen placeholders: sixteen in the SET list and one in the WHERE clause, bound by
    // bindToUpdateStatement.
    return "UPDATE `UserInfo` SET `serveruserid`=?,`firstname`=?,`middleName`=?,`lastname`=?,`child_details`=?,`role`=?,`imageurl`=?,`phonenumber`=?,`emailaddress`=?,`birthday`=?,`userCategory`=?,`gradeSubjects`=?,`alternatePhone`=?,`alternatePhoneRelation`=?,`relation`=?,`address`=? WHERE `serveruserid`=?";
  }
}
