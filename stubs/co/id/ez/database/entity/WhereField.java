// Stand-in for the gateway's database library (not served).
package co.id.ez.database.entity;

import co.id.ez.database.enums.Operator;
import co.id.ez.database.query.QueryConditional;

public class WhereField {
    public final String column;
    public final Object value;
    public final Operator operator;
    public final QueryConditional conditional;

    public WhereField(String pColumn, Object pValue, Operator pOperator) {
        this(pColumn, pValue, pOperator, QueryConditional.AND);
    }

    public WhereField(String pColumn, Object pValue, Operator pOperator, QueryConditional pConditional) {
        column = pColumn;
        value = pValue;
        operator = pOperator;
        conditional = pConditional;
    }
}
