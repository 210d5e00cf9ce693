/*
 * Serves short tip texts from the tips table. getTip() picks one eligible tip, raises its display
 * count and stores its id in lastTipId so the next call skips it. getTip(int) reads one tip by id
 * and changes neither the count nor lastTipId.
 */
package norsatro.db.beans;

import java.sql.ResultSet;
import java.sql.SQLException;

import norsatro.Common;
import norsatro.db.DBAccess;
import norsatro.db.ResultSetHandler;

public class Tip {
    int id;
    int version;
    int count;
    String text;
    int priority;
    /**
     * Static state shared by all callers. -1 never passes the tip_id > 2 filter, so the first call
     * excludes nothing.
     */
    public static int lastTipId=-1;
    public static String getTip(){
    
        // Eligible tips have a version up to the current one, an id above 2, and are not the last
        // one shown. Among them the smallest count/priority plus a random offset wins. random()%5
        // lies in -4..4, so rarely shown or high-priority tips lead and close ones are shuffled.
        // The subquery yields 5 when any tip qualifies.
        Tip tip=(Tip) DBAccess.queryWithHandler("select *,(count/priority+random()%(select 5 from tips where version<=? and tip_id>2)) algorder from tips where version<=? and tip_id>2 and tip_id!=? order by algorder asc limit 1",
        new Object[]{Common.getVersiune(),Common.getVersiune(),lastTipId},new ResultSetHandler(){

            @Override
            public Object handle(ResultSet rs) throws SQLException {
                if(rs.next()){
                    Tip t=new Tip();
                    t.setText(rs.getString("text"));
                    t.setId(rs.getInt("tip_id"));
                    return t;
                }
                else{
                    // Throws rather than returning null when no tip qualifies.
                    throw new RuntimeException("No tips found");
                }
            }
        
        });
        // A failed count update is only printed; the tip is still returned and remembered.
        try {
            DBAccess.fetchUidWithParams("update tips set count=count+1 where tip_id=?",new Object[]{tip.getId()});
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        lastTipId=tip.getId();
        return tip.getText();

    }

    public static String getTip(int id){

        Tip tip=(Tip) DBAccess.queryWithHandler("select * from tips where tip_id=?",
        new Object[]{id},new ResultSetHandler(){

            @Override
            public Object handle(ResultSet rs) throws SQLException {
                if(rs.next()){
                    Tip t=new Tip();
                    t.setText(rs.getString("text"));
                    t.setId(rs.getInt("tip_id"));
                    return t;
                }
                else{
                    throw new RuntimeException("No tips found");
                }
            }

        });
        return tip.getText();

    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

}
