/*
 * Turns a JSON reply holding a status and an array of row objects into column-oriented dimensions,
 * one per key of the first row, each typed by the caller's map and stored as an integer, float or
 * string list. Callers find a column with getDimPos and pass that position to the accessors, which
 * return null or TYPE_NONE for an out-of-range position. Per-column sorting yields row indices
 * rather than values, and min/max and sum are built from the column on first request and cached
 * per column. Parsing again with fromJsonStr first discards all columns and the row count.
 */
package work.paybox.paybox_android.model;

import android.support.annotation.Nullable;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CubeStructure {
   public enum DataType { TYPE_NONE, TYPE_INTEGER, TYPE_FLOAT, TYPE_STRING };
   public enum SortMode { ASC, DESC }

   public enum GInfoKey {
      GINFO_MIN_MAX,
      GINFO_SUM
   }

   /**
    * Row count of the last successful parse; zero after reset or when the status is not success.
    */
   Integer dataCount = 0;
   ArrayList<DimInfo> dimensions = new ArrayList<>();

   /**
    * Returns null only when parsing throws, for example when a string column is missing from a
    * row; a non-success status still yields an empty, non-null structure because the boolean
    * result is ignored.
    */
   public static CubeStructure newInstance(String data, Map<String, DataType> typeMap) {
      CubeStructure cs = new CubeStructure();

      try {
         cs.fromJsonStr(data, typeMap);
         return cs;
      } catch (JSONException e) {
         e.printStackTrace();
         return null;
      }
   }

   private void reset() {
      dataCount = 0;
      dimensions.clear();
   }

   public boolean fromJsonStr(String data, Map<String, DataType> typeMap) throws JSONException {
      reset();
      JSONObject obj = new JSONObject(data);

      // A status other than success returns false after reset has already cleared the old data.
      String status = obj.getString("status");
      if (!status.equals("success"))
         return false;
      JSONArray rows = obj.getJSONArray("rows");
      int count = rows.length();

      // No rows means no columns either: the structure is valid but empty.
      if (count == 0)
         return true;

      JSONObject row0 = rows.getJSONObject(0);

      // Column names come only from row 0, so keys that appear only in later rows are ignored.
      for (int col = 0; col < row0.names().length(); col++) {
         String dimName = row0.names().getString(col);
         DataType dType = typeMap.get(dimName);

         // Columns absent from the type map are read as strings.
         if (dType == null)
            dType = DataType.TYPE_STRING;

         Object dimension;

         // Populate data into respective arraylist
         switch (dType) {
            case TYPE_INTEGER: {
               ArrayList<Integer> dim = new ArrayList<>();

               for (int row = 0; row < count; row++) {
                  int val;
                  try {
                     // A missing or non-integer value becomes 0, so the column still has exactly
                     // one entry per row.
                     val = rows.getJSONObject(row).getInt(dimName);
                  } catch (Exception e) {
                     e.printStackTrace();
                     val = 0;
                  }
                  dim.add(val);
               }
               dimension = dim;
               break;
            }

            case TYPE_FLOAT: {
               ArrayList<Float> dim = new ArrayList<>();

               for (int row = 0; row < count; row++) {
                  float val;
                  try {
                     // Read as text and then parsed, so both a JSON number and a numeric string
                     // work; any failure stores 0.
                     val = Float.valueOf(rows.getJSONObject(row).getString(dimName));
                  } catch (Exception e) {
                     e.printStackTrace();
                     val = 0;
                  }
                  dim.add(val);
               }
               dimension = dim;
               break;
            }

            case TYPE_STRING:
            default: {
               ArrayList<String> dim = new ArrayList<>();

               // Unlike the numeric columns, a missing key throws here and aborts the whole parse.
               for (int row = 0; row < count; row++)
                  dim.add(rows.getJSONObject(row).getString(dimName));

               dimension = dim;
               break;
            }
         }

         DimInfo dimInfo = new DimInfo(dimName, dType, dimension, count);
         dimensions.add(dimInfo);
      }

      dataCount = count;
      return true;
   }

   public int getDataCount() {
      return dataCount;
   }

   // Return >=0 if found. -2 otherwise.
   public int getDimPos(String name) {
      for (int i = 0; i < dimensions.size(); i++) {
         if (dimensions.get(i).getName().equals(name))
            return i;
      }
      return -2;
   }

   private boolean validDimPos(int dimPos) {
      return (dimPos >= 0 && dimPos < dimensions.size());
   }

   public DataType getDataType(int dimPos) {
      return validDimPos(dimPos) ? dimensions.get(dimPos).getType() : DataType.TYPE_NONE;
   }

   public Object getDimension(int dimPos) {
      return validDimPos(dimPos) ? dimensions.get(dimPos).getData() : null;
   }

   /**
    * Returns an android.util.Pair of the smallest and largest value, or null for a bad position or
    * an empty column.
    */
   public Object getMinMax(int dimPos) {
      if (!validDimPos(dimPos))
         return null;
      return dimensions.get(dimPos).computeGInfo(GInfoKey.GINFO_MIN_MAX);
   }

   /**
    * Returns an Integer or Float total; string columns and empty columns give null.
    */
   public Object getSum(int dimPos) {
      if (!validDimPos(dimPos))
         return null;
      return dimensions.get(dimPos).computeGInfo(GInfoKey.GINFO_SUM);
   }

   // Return indices. Null if dimPos negative.
   public Integer[] sort(int dimPos, SortMode sortMode) {
      // Only negative positions are checked here, so the -2 that getDimPos returns for an unknown
      // name gives null.
      DimInfo dimInfo = dimPos < 0 ? null : dimensions.get(dimPos);

      return dimInfo != null ? dimInfo.sort(sortMode) : null;
   }

   /**
    * Column whose name, type, value list and row count are fixed at construction; only the cache
    * of computed figures changes afterwards.
    */
   private class DimInfo {
      private final String name;
      private final DataType type;
      private final Object data;
      private final int dataCount;
      /**
       * Cache of computed results per key, filled lazily by computeGInfo.
       */
      private Map<GInfoKey, Object> gInfo = new HashMap<>();

      private DimInfo(String name, DataType type, Object data, int count) {
         this.name = name;
         this.type = type;
         this.data = data;
         this.dataCount = count;
      }

      public String getName() { return this.name; }
      public DataType getType() { return type; }
      public Object getData() { return data; }
      public Map<GInfoKey, Object> getGInfo() { return gInfo; }

      // Return sorted indices. Null if data empty.
      public Integer[] sort(SortMode sortMode) {
         if (dataCount == 0)
            return null;

         // Sorts row indices by the values they point to; Arrays.sort on objects is stable, so
         // equal values keep row order. Example: values 5, 2, 9 give ascending indices 1, 0, 2.
         Integer index[] = new Integer[dataCount];
         for (int i = 0; i < dataCount; i++)
            index[i] = i;

         switch (type) {
            case TYPE_INTEGER: {
               // The cast holds because fromJsonStr builds an Integer list exactly when the type
               // is TYPE_INTEGER, and likewise for the other types.
               final ArrayList<Integer> values = (ArrayList<Integer>) data;
               Arrays. sort(index, new Comparator<Integer>() {
                  @Override
                  public int compare(Integer idx0, Integer idx1) {
                     return Integer.compare(values .get(idx0), values.get(idx1));
                  }});
               break;
            }

            case TYPE_FLOAT: {
               final ArrayList<Float> values = (ArrayList<Float>) data;
               Arrays. sort(index, new Comparator<Integer>() {
                  @Override
                  public int compare(Integer idx0, Integer idx1) {
                     return Float.compare(values .get(idx0), values.get(idx1));
                  }});
               break;
            }

            case TYPE_STRING:
            default:
               final ArrayList<String> values = (ArrayList<String>) data;
               Arrays.sort(index, new Comparator<Integer>() {
                  @Override
                  public int compare(Integer idx0, Integer idx1) {
                     // Strings compare with String.compareTo, which is case-sensitive and goes by
                     // UTF-16 code unit.
                     return values.get(idx0).compareTo(values.get(idx1));
                  }});
               break;
         }
         // Descending reverses the ascending result, so 5, 2, 9 gives 2, 0, 1, and equal values
         // end up in reverse row order.
         if (sortMode == SortMode.DESC) {
           Integer reversed[] = index.clone();

            for (int i = 0; i < dataCount; i++)
               index[i] = reversed[dataCount - i - 1];
         }
         return index;
      }

      @Nullable
      private Object computeMinMax() {
         // Min and max are the values at the first and last ascending indices, which also gives
         // the lexicographic extremes for string columns.
         Integer sorted[] = sort(SortMode.ASC);

         if (sorted == null)
            return null;

         Pair<?, ?> pair;

         switch (type) {
            case TYPE_INTEGER: {
               ArrayList<Integer> values = (ArrayList<Integer>) data;
               pair = new Pair<>(values.get(sorted[0]), values.get(sorted[dataCount - 1]));
               break;
            }

            case TYPE_FLOAT: {
               ArrayList<Float> values = (ArrayList<Float>) data;
               pair = new Pair<>(values.get(sorted[0]), values.get(sorted[dataCount - 1]));
               break;
            }

            case TYPE_STRING:
            default: {
               ArrayList<String> values = (ArrayList<String>) data;
               pair = new Pair<>(values.get(sorted[0]), values.get(sorted[dataCount - 1]));
               break;
            }
         }
         return pair;
      }

      @Nullable
      private Object computeSum() {
         // Only numeric columns have a sum; strings fall out of the switch and return null.
         switch (type) {
            case TYPE_INTEGER: {
               ArrayList<Integer> values = (ArrayList<Integer>) data;
               if (values.size() == 0)
                  break;
               // Boxed Integer addition wraps on int overflow, and Float sums lose precision as
               // they grow.
               Integer sum = 0;
               for (int i = 0; i < values.size(); i++)
                  sum += values.get(i);
               return sum;
            }

            case TYPE_FLOAT: {
               ArrayList<Float> values = (ArrayList<Float>) data;
               if (values.size() == 0)
                  break;
               Float sum = 0f;
               for (int i = 0; i < values.size(); i++)
                  sum += values.get(i);
               return sum;
            }
         }
         return null;
      }

      public Object computeGInfo(GInfoKey infoKey) {
         // A stored null looks the same as a missing entry, so null results are recomputed on each
         // call.
         Object value = gInfo.get(infoKey);

         if (value == null) {
            switch (infoKey) {
               case GINFO_MIN_MAX:
                  value = computeMinMax();
                  break;

               case GINFO_SUM:
                  value = computeSum();
                  break;

               default:
                  value = null;
                  break;
            }
            gInfo.put(infoKey, value);
         }
         return value;
      }
   }
}
