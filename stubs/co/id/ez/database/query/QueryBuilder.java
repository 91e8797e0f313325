// Stand-in for the gateway's database library (not served).
package co.id.ez.database.query;

import co.id.ez.database.entity.WhereField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QueryBuilder {
    private final String table;
    private final QueryType type;
    private final Map<String, Object> entries = new LinkedHashMap<>();
    private final List<WhereField> wheres = new ArrayList<>();

    public QueryBuilder(String pTable, QueryType pType) {
        table = pTable;
        type = pType;
    }

    public void addEntryValue(String pColumn, Object pValue) {
        entries.put(pColumn, pValue);
    }

    public void addWhereValue(WhereField pField) {
        wheres.add(pField);
    }

    public String toSql() {
        StringBuilder tSql = new StringBuilder();
        switch (type) {
            case SELECT -> tSql.append("SELECT * FROM ").append(table);
            case INSERT -> tSql.append("INSERT INTO ").append(table)
                    .append(" (").append(String.join(", ", entries.keySet())).append(") VALUES (")
                    .append(String.join(", ", Collections.nCopies(entries.size(), "?"))).append(")");
            case UPDATE -> tSql.append("UPDATE ").append(table).append(" SET ")
                    .append(String.join(", ", entries.keySet().stream().map(c -> c + " = ?").toList()));
        }
        for (int i = 0; i < wheres.size(); i++) {
            WhereField tField = wheres.get(i);
            tSql.append(i == 0 ? " WHERE " : " " + tField.conditional + " ")
                    .append(tField.column).append(" ").append(tField.operator.sign).append(" ?");
        }
        return tSql.toString();
    }

    public List<Object> getValues() {
        List<Object> tValues = new ArrayList<>(entries.values());
        wheres.forEach(f -> tValues.add(f.value));
        return tValues;
    }
}
