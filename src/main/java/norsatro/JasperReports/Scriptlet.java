package norsatro.JasperReports;

import net.sf.jasperreports.engine.JRDefaultScriptlet;
import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRScriptletException;

public class Scriptlet extends JRDefaultScriptlet {

public String IsLastPage()
{
    try
    {
        // Returns "true" on the page that counts as last, otherwise "false"; every failure path
        // also gives "false".
        int pc = Integer.parseInt(getParameterValue("page_count").toString());
        int pn = Integer.parseInt(getVariableValue("PAGE_NUMBER").toString());
        String cs =  ""; // c stands for chitante                  
        // If reading with_chit throws, cs stays empty and only the real last page (pn == pc)
        // counts as last.
        try {
            cs =  getParameterValue("with_chit").toString();
        } catch (Exception e) {
            e.getMessage();
        }

        cs.equals("true");
         
            // With a chit, the page before the last one also counts. Example: pc = 5 gives "true"
            // on pages 4 and 5.
            if (cs.equals("true") && pn == pc -1) {
                return "true";
            } else {
            if (pc == pn)
                return "true";
            else
                return "false";
            }
        
    }
    catch(net.sf.jasperreports.engine.JRScriptletException ex)
    {
        ex.printStackTrace();
    }
    return "false";
}

public String MultiplePages()
{
    try
    {
        // A page_count that does not parse as an int throws NumberFormatException, which this
        // catch does not handle.
        String pc = getParameterValue("page_count").toString();
        // Zero or negative counts also give "false".
        if (Integer.parseInt(pc) <= 1) {
            return "false";
        } else {
            return "true";

        }
    }
    catch(net.sf.jasperreports.engine.JRScriptletException ex)
    {
        ex.printStackTrace();
    }
    return "false";
}

//returneaza o sursa de date vida
public JREmptyDataSource getDatasource()
{
    // The no-argument JREmptyDataSource yields a single record with no fields, so the detail band
    // prints once.
    return new JREmptyDataSource();
}

//Urmatoarele functii pot fi definite pentru inserarea de cod
//pentru evenimentele starii sursei de date(data source).

public void beforeReportInit() throws JRScriptletException{
    //perform steps immediately before the report source is initialized
}

public void afterReportInit() throws JRScriptletException{
    //perform steps immediately after the report source is initialized
}

public void beforePageInit() throws JRScriptletException{
    //perform steps when a new page is to be generated, before any other.
}

public void afterPageInit() throws JRScriptletException{
    //perform steps when a new page is ready to be generated, after all other.
}

public void beforeColumnInit() throws JRScriptletException{
    //perform steps when the page advances to a new column, before any other steps. 
}

public void afterColumnInit() throws JRScriptletException{
    //perform steps when the page advances to a new column, after all other.
}

public void beforeGroupInit(String groupName) throws JRScriptletException{
    //perform steps immediately before group variables are initialized.
}

public void afterGroupInit(String groupName) throws JRScriptletException{
    //perform steps immediately after the group variables are initialized
}

public void beforeDetailEval() throws JRScriptletException{
//perform steps immediately before the detail section is evaluated.
}

public void afterDetailEval() throws JRScriptletException{
    //perform steps immediately after the detail section is evaluated.
}

}
