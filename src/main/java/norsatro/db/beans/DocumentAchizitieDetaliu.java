/*
 * Holds one documente_achizitii_detalii row: the totals for a purchase document, split into a T
 * Inversa group and an SDD group. Each group keeps a with-VAT total, a without-VAT total and a
 * v-prefixed counterpart of each. save decides between INSERT and UPDATE by the current detaliuId
 * and, after an insert, stores the new key so the next save updates. getDocument loads the first
 * row for a document id through the setters. deleteByDocumentId removes every row of that
 * document.
 */
package norsatro.db.beans;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;

import norsatro.Common;
import norsatro.db.DBAccess;

public class DocumentAchizitieDetaliu
{
    /**
     * A value of zero or below means the row is not stored yet, which makes save insert.
     */
    private int detaliuId;
    private int documentAchiziteId;

    private BigDecimal totalTvaTInversa;
    private BigDecimal totalTvaSDD;
    private BigDecimal totalFaraTvaTInversa;
    private BigDecimal totalFaraTvaSDD;
    private BigDecimal vTotalTvaTInversa;
    private BigDecimal vTotalTvaSDD;
    private BigDecimal vTotalFaraTvaTInversa;
    private BigDecimal vTotalFaraTvaSDD;

    /**
     * All totals stay null and the id stays 0 until the setters fill them.
     */
    public DocumentAchizitieDetaliu()
    {
    }

    /**
     * The id is forced to 0 so the first save inserts a new row.
     */
    public DocumentAchizitieDetaliu( int docAchizitieId, BigDecimal totalTvaTInversa, BigDecimal totalTvaSDD, BigDecimal totalFaraTvaTInversa, BigDecimal totalFaraTvaSDD, BigDecimal vTotalTvaTInversa, BigDecimal vTotalTvaSDD, BigDecimal vTotalFaraTvaTInversa, BigDecimal vTotalFaraTvaSDD )
    {
        detaliuId = 0;
        this.documentAchiziteId = docAchizitieId;
        this.totalTvaTInversa = totalTvaTInversa;
        this.totalTvaSDD = totalTvaSDD;
        this.totalFaraTvaTInversa = totalFaraTvaTInversa;
        this.totalFaraTvaSDD = totalFaraTvaSDD;
        this.vTotalTvaTInversa = vTotalTvaTInversa;
        this.vTotalTvaSDD = vTotalTvaSDD;
        this.vTotalFaraTvaTInversa = vTotalFaraTvaTInversa;
        this.vTotalFaraTvaSDD = vTotalFaraTvaSDD;
    }

    /**
     * The array order must follow the placeholder order in each statement. Reordering one without
     * the other writes totals into the wrong columns.
     */
    public void save() throws SQLException
    {
        String query = "";
        if( detaliuId <= 0 )
        {
            // Columns alternate between each total and its v_ counterpart, T Inversa pair first
            // and then SDD, matching the value array below.
            query = "INSERT INTO documente_achizitii_detalii ( document_achizitie_id, total_tva_t_inversa,  v_total_tva_t_inversa, total_f_tva_t_inversa,  v_total_f_tva_t_inversa, total_tva_SDD,  v_total_tva_SDD, total_f_tva_SDD, v_total_f_tva_SDD)  VALUES (?,?,?,?,?,?,?,?,?) ";
            DBAccess.fetchUidWithParams( query, new Object[] { getDocumentAchiziteId(), totalTvaTInversa, vTotalTvaTInversa, totalFaraTvaTInversa, vTotalFaraTvaTInversa, totalTvaSDD, vTotalTvaSDD, totalFaraTvaSDD, vTotalFaraTvaSDD } );
            // The generated key is read right after the insert. A second save on the same object
            // then takes the UPDATE branch instead of adding a duplicate row.
            detaliuId = Common.getLastInsertId();
        }
        else
        {
            // Every column is rewritten, document_achizitie_id included, and detaliu_id is bound
            // as the last parameter.
            query = "UPDATE documente_achizitii_detalii SET document_achizitie_id=?, total_tva_t_inversa=?, v_total_tva_t_inversa=?, total_f_tva_t_inversa=?, v_total_f_tva_t_inversa=?, total_tva_SDD=?, v_total_tva_SDD=?, total_f_tva_SDD=?, v_total_f_tva_SDD=?  WHERE detaliu_id=?";
            DBAccess.fetchUidWithParams( query, new Object[] { getDocumentAchiziteId(), totalTvaTInversa, vTotalTvaTInversa, totalFaraTvaTInversa, vTotalFaraTvaTInversa, totalTvaSDD, vTotalTvaSDD, totalFaraTvaSDD, vTotalFaraTvaSDD, detaliuId } );
        }
    }

    /**
     * Only the first matching row is read; null is returned when the document has none.
     */
    public static DocumentAchizitieDetaliu getDocument( int idFactura ) throws SQLException
    {
        String query = "SELECT * FROM documente_achizitii_detalii WHERE document_achizitie_id = ?";
        ResultSet result = DBAccess.queryRowsWithParams( query, new Object[] { idFactura } );
        if( result.next() )
        {
            DocumentAchizitieDetaliu doc = new DocumentAchizitieDetaliu();
            // Setting the stored id means calling save on the returned object updates this row.
            doc.setId( result.getInt( "detaliu_id" ) );
            doc.setDocumentAchiziteId( result.getInt( "document_achizitie_id" ) );
            doc.setTotalTvaSDD( result.getBigDecimal( "total_tva_sdd" ) );
            doc.setVTotalTvaSDD( result.getBigDecimal( "v_total_tva_sdd" ) );
            doc.setTotalFaraTvaSDD( result.getBigDecimal( "total_f_tva_sdd" ) );
            doc.setVTotalFaraTvaSDD( result.getBigDecimal( "v_total_f_tva_sdd" ) );
            doc.setTotalTvaTInversa( result.getBigDecimal( "total_tva_t_inversa" ) );
            doc.setVTotalTvaTInversa( result.getBigDecimal( "v_total_tva_t_inversa" ) );
            doc.setTotalFaraTvaTInversa( result.getBigDecimal( "total_f_tva_t_inversa" ) );
            doc.setVTotalFaraTvaTInversa( result.getBigDecimal( "v_total_f_tva_t_inversa" ) );

            return doc;
        }
        return null;
    }

    /**
     * Removes every row for the given document; a document with no rows is left as is.
     */
    public static void deleteByDocumentId( int facturaId ) throws SQLException
    {
        String query = "delete from documente_achizitii_detalii where document_achizitie_id=?";
        DBAccess.fetchUidWithParams( query, new Object[] { facturaId } );
    }

    public int getId()
    {
        return detaliuId;
    }

    public void setId( int detaliuId )
    {
        this.detaliuId = detaliuId;
    }

    public BigDecimal getTotalTvaTInversa()
    {
        return totalTvaTInversa;
    }

    public void setTotalTvaTInversa( BigDecimal valoare )
    {
        this.totalTvaTInversa = valoare;
    }

    public BigDecimal getTotalTvaSDD()
    {
        return totalTvaSDD;
    }

    public void setTotalTvaSDD( BigDecimal valoare )
    {
        this.totalTvaSDD = valoare;
    }

    public BigDecimal getTotalFaraTvaTInversa()
    {
        return totalFaraTvaTInversa;
    }

    public void setTotalFaraTvaTInversa( BigDecimal valoare )
    {
        this.totalFaraTvaTInversa = valoare;
    }

    public BigDecimal getTotalFaraTvaSDD()
    {
        return totalFaraTvaSDD;
    }

    public void setTotalFaraTvaSDD( BigDecimal valoare )
    {
        this.totalFaraTvaSDD = valoare;
    }

    public BigDecimal getVTotalTvaTInversa()
    {
        return vTotalTvaTInversa;
    }

    public void setVTotalTvaTInversa( BigDecimal valoare )
    {
        this.vTotalTvaTInversa = valoare;
    }

    public BigDecimal getVTotalTvaSDD()
    {
        return vTotalTvaSDD;
    }

    public void setVTotalTvaSDD( BigDecimal valoare )
    {
        this.vTotalTvaSDD = valoare;
    }

    public BigDecimal getVTotalFaraTvaTInversa()
    {
        return vTotalFaraTvaTInversa;
    }

    public void setVTotalFaraTvaTInversa( BigDecimal valoare )
    {
        this.vTotalFaraTvaTInversa = valoare;
    }

    public BigDecimal getVTotalFaraTvaSDD()
    {
        return vTotalFaraTvaSDD;
    }

    public void setVTotalFaraTvaSDD( BigDecimal valoare )
    {
        this.vTotalFaraTvaSDD = valoare;
    }

    public int getDocumentAchiziteId()
    {
        return documentAchiziteId;
    }

    public void setDocumentAchiziteId( int documentAchiziteId )
    {
        this.documentAchiziteId = documentAchiziteId;
    }
}
