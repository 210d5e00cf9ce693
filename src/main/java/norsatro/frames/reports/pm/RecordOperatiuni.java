/*
 * Holds one cash-operation row of sixteen cells: collections, payments and balance in plain and
 * Ron forms, then operation date, nrActCasa, explanation, schimb_data and nrAnexa. It keeps the
 * Operatiune for getOperatiune.
 */
package norsatro.frames.reports.pm;

import java.math.BigDecimal;
import java.util.Date;

import norsatro.db.beans.Operatiune;

public class RecordOperatiuni extends Record {

    Operatiune operatiune;

    public RecordOperatiuni(String nrcrt, String tipOperatiune, String nrDocument, String angajat,
            String moneda, BigDecimal incasari, BigDecimal plati, BigDecimal incasariRon, BigDecimal platiRon,
            BigDecimal sold, BigDecimal soldRon, int id, Operatiune oper, Date dataOp, String nrActCasa, String explicatie, String schimb_data, String nrAnexa) {


        values = new Object[]{nrcrt, tipOperatiune, nrDocument, angajat, moneda,
            incasari, plati, incasariRon, platiRon, sold, soldRon, dataOp, nrActCasa, explicatie, schimb_data, nrAnexa};
        this.id = id;
        operatiune = oper;
    }

    public Operatiune getOperatiune() {
        return operatiune;
    }
}
