package norsatro.swingutils.groupableheaderx;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * A TableColumnModel that supports grouping of columns.
 * 
 * @see norsatro.swingutils.groupableheaderx.GroupableTableHeader
 */
public class GroupableTableColumnModel extends DefaultTableColumnModel{
/**
    * Supports changes to the group structure;
    * used by GroupableTableHeader.    
    */
   protected ArrayList<ColumnGroup> columnGroups;
   
   public GroupableTableColumnModel()
   {
      columnGroups = new ArrayList<ColumnGroup>();
   }
   
   /**
    * Call this to remove all defined groups from the column model.
    */
   public void clearColumnGroups()
   {
      columnGroups.clear();
   }
   
   /**
    * Add a column group. Each group bundles one or more columns under a heading.
    * @param columnGroup 
    */
   public void addColumnGroup(ColumnGroup columnGroup)
   {
      columnGroups.add(columnGroup);
   }
   
   /**
    * @return an iterator to a sequence of the column groups
    */
   public Iterator columnGroupIterator()
   {
      return columnGroups.iterator();
   }
   
   /**
    * @param index
    * @return the column group at the given index
    */
   public ColumnGroup getColumnGroup(int index)
   {
      // Out-of-range indexes, negative or past the end, return null instead of throwing, so
      // callers must check for null.
      if(index >= 0 && index < columnGroups.size()) {
         return columnGroups.get(index);
      } else {
         return null;
      }
   }
   
   /**
    * Compares the header value's text to name exactly and case-sensitively; the first match in
    * insertion order wins, and null means no group has that name.
    */
   public ColumnGroup findColumnGroup(String name)
   {
       for(ColumnGroup columnGroup : columnGroups) {
           if(columnGroup.getHeaderValue().toString().compareTo(name) == 0) {
               return columnGroup;
           }
       }

       return null;
   }

   /**
    * @param col 
    * @return a sequence of column groups to view one column
    */
   public Iterator getGroupsForColumn(TableColumn col)
   {
       // Returns null rather than an empty iterator both when no groups exist and when no group
       // holds the column, so callers must null-check.
       if(columnGroups.isEmpty()) {
           return null;
       } else {
           Iterator iterator = columnGroups.iterator();

           while(iterator.hasNext()) {
               ColumnGroup group = (ColumnGroup)iterator.next();
               // The first top-level group whose getColumnGroups gives a non-null list decides the
               // result; later groups are not searched.
               ArrayList al = group.getColumnGroups(col, new ArrayList());

               if(al != null) {
                   return al.iterator();
               }
           }
           return null;
       }
   }
}
