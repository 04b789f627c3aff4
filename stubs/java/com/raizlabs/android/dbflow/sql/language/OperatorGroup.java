// Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), not served here: conditions joined by AND.
package com.raizlabs.android.dbflow.sql.language;

import java.util.ArrayList;
import java.util.List;

/**
 * Conditions join only with AND here, where DBFlow's OperatorGroup also offers or().
 */
public class OperatorGroup {
    final List<Operator<?>> operators = new ArrayList<>();

    public static OperatorGroup clause() {
        return new OperatorGroup();
    }

    public OperatorGroup and(Operator<?> operator) {
        operators.add(operator);
        return this;
    }

    String appendTo(List<String> args) {
        StringBuilder sql = new StringBuilder();
        for (Operator<?> operator : operators) {
            sql.append(sql.length() == 0 ? "" : " AND ").append(operator.appendTo(args));
        }
        return sql.toString();
    }
}
