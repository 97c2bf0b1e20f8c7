// Plain stand-in for ArcGIS Runtime for Android 10.2 (a map renderer that no registry serves).
package com.esri.android.map.ags;

import com.esri.android.map.GraphicsLayer;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;
import com.esri.core.tasks.ags.query.OrderByFields;
import com.esri.core.tasks.ags.query.Query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A layer of a map server's features. The server is not reached: the layer holds the graphics
 * added to it and answers queries from them, on the calling thread.
 */
public class ArcGISFeatureLayer extends GraphicsLayer {
    public enum MODE { SELECTION }

    private static final Pattern TERM = Pattern.compile("\\s*(\\w+)\\s*=\\s*(?:'([^']*)'|([^\\s']+))\\s*");

    /**
     * The url and mode are ignored and nothing is fetched, whereas ArcGIS loads the layer's
     * features from the service at that url.
     */
    public ArcGISFeatureLayer(String url, MODE mode) {
    }

    public void clear() {
        removeAll();
    }

    /** Where clauses of field=value terms joined by AND; the order fields sort the answer. */
    public void queryFeatures(Query query, CallbackListener<FeatureSet> callback) {
        List<Graphic> found = new ArrayList<>();
        String where = query.getWhere();
        String[] terms = where == null || where.trim().isEmpty() ? new String[0] : where.split("(?i)\\s+and\\s+");
        for (int id : getGraphicIDs()) {
            Graphic g = getGraphic(id);
            boolean match = g != null;
            for (String term : terms) {
                Matcher m = TERM.matcher(term);
                if (!m.matches()) {
                    // Any where clause other than field=value terms joined by AND fails here,
                    // while an ArcGIS feature service accepts SQL where clauses.
                    callback.onError(new IllegalArgumentException("unsupported where clause: " + where));
                    return;
                }
                Object value = match ? g.getAttributeValue(m.group(1)) : null;
                match &= value != null && String.valueOf(value).equals(m.group(2) != null ? m.group(2) : m.group(3));
            }
            if (match) found.add(query.isReturnGeometry() ? g : new Graphic(null, g.getSymbol(), g.getAttributes(), g.getDrawOrder()));
        }
        final Map<String, OrderByFields> order = query.getOrderByFields();
        if (order != null) {
            Collections.sort(found, (a, b) -> {
                for (Map.Entry<String, OrderByFields> e : order.entrySet()) {
                    int r = compare(a.getAttributeValue(e.getKey()), b.getAttributeValue(e.getKey()));
                    if (r != 0) return e.getValue() == OrderByFields.DESC ? -r : r;
                }
                return 0;
            });
        }
        callback.onCallback(new FeatureSet(found.toArray(new Graphic[0])));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a == null || b == null) return a == b ? 0 : a == null ? -1 : 1;
        if (a instanceof Comparable && a.getClass() == b.getClass()) return ((Comparable) a).compareTo(b);
        return String.valueOf(a).compareTo(String.valueOf(b));
    }
}
