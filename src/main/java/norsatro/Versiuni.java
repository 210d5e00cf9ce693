/*
 * Decides whether a feature (a `Facilitate` constant) is blocked for the program edition returned
 * by `Common.getVersiune()`. `isBlocked` parses that value once per call and sends the feature to
 * one per-version table, and `isAllowed` is just its negation. Each table is a switch that returns
 * false only for the features it names and true through `default` for all the rest. An edition
 * outside 1..5, including one that fails to parse, blocks nothing.
 */
package norsatro;

public class Versiuni {
    
    
    /**
     * Has no logic of its own and inherits every edge case of `isBlocked`, so a true here means
     * only that the current edition's table does not block the feature.
     */
    public static boolean isAllowed(Facilitate facilitate) {
        return !isBlocked(facilitate);
    }
    
    public static boolean isBlocked(Facilitate facilitate) {
        // Staying at 0 when parsing fails sends the switch to `default`, so a non-numeric or null
        // version string unblocks every feature rather than throwing.
        int v = 0;
        
        try {
            v =Integer.parseInt(Common.getVersiune());
        } catch (NumberFormatException e) {
        }
        
        // Versions 1 through 5 each pick a table. Any other number, such as 0, 6 or a negative
        // value, returns false for every feature. A null feature only throws, from the enum
        // switch, when a table is reached.
        switch (v) {
            case 1:
                return isBlockedInVersion1(facilitate);
            case 2:
                return isBlockedInVersion2(facilitate);
            case 3:
                return isBlockedInVersion3(facilitate);
            case 4:
                return isBlockedInVersion4(facilitate);
            case 5:
                return isBlockedInVersion5(facilitate);
            default:
                return false;
        }
    }
 
    /**
     * Works as an allow-list: the features listed here return false and stay usable, and any
     * constant not listed, including ones added to the enum later, falls to `default` and is
     * blocked.
     */
    public static boolean isBlockedInVersion1(Facilitate facilitate) {
        switch (facilitate) {
            case  CREARE_FACTURA_PE_BAZA_DE_CHITANTA:
                    return false;
            case  INCASAREA_MAI_MULTOR_FACTURI_PE_O_SINGURA_CHITANTA:
                    return false;
            case  EMITERE_CHITANTE_DE_AVANS:
                    return false;
            case  MODEL_FACTURI_2A4_2A5:
                    return false;
            case  PERSONALIZARE_FACTURA_CU_FUNDAL:
                    return false;
            case  FACTURI_EXTERNE:
                    return false;
            case  CURS_VALUTAR_LUAT_DE_PE_INTERNET:
                    return false;
            case  POSIBILITATEA_ADAUGARII_LIMBI_NOI_SI_MODIFICARE_TRADUCERI_EXISTENTE:
                    return false;
            case  SUPORT_TRADUCERI_FACTURA_IN_ALTE_LIMBI:
                    return false;
            case  IMPORT_EXCEL:
                    return false;
            case  EXPORT_EXCEL:
                    return false;
            case  DECLARATIA_394:
                    return false;
             case DECIZIE_INSERIERE:
                return false;
             case POSIBILITATEA_FOLOSIRII_DE_CATRE_MAI_MULTI_UTILIZATORI:
                return false;       
            case INTRARE_IN_PROGRAM_PE_BAZA_DE_PAROLA:
                    return false;
            case ADAUGARE_MODIFICARE_STERGERE_UTILIZATORI:
                    return false;
            case ALOCARE_DREPTURI_EMITERE:
                    return false;
            case EMITERE_ALTE_MONEDE:
                    return false;
            case  POSIBILITATE_EVIDENTA_PRETURI_IN_ALTE_MONEDE:
                    return false;
            case TIP_OPERATIUNE:
                    return false;
            case CONTURI_SWIFT:
                    return false;
            case PRECIZIE_VARIABILA:
                    return false;
            case DATE_ADITIONALE:
                    return false;
            case EMITERE_IN_ALB:
                    return false;
            case IMAGINE_STAMPILA:
                    return false;
            case GRAFICE:
                    return false;
            case RAPORT_INCASARI:
                    return false;
            case TREI_DOC_PE_O_FOAIE:
                    return false;
            case EMAIL:
                    return false;
            case JURNAL_OPERATIUNI:
                    return false;
            case FISA_OPERATIUNI:
                    return false;
            case RETEA:
                    return false;
            case CASE_MARCAT:
                    return false;
            default:
                return true;
            
        }
    }
    
    /**
     * Uses a shorter allow-list than version 1, so features such as Excel import/export, the 394
     * declaration, advance receipts and multi-user logins are blocked here through `default`.
     */
    public static boolean isBlockedInVersion2(Facilitate facilitate) {
        switch (facilitate) {
            case  PERSONALIZARE_FACTURA_CU_FUNDAL:
                    return false;
            case  FACTURI_EXTERNE:
                    return false;
            case  POSIBILITATEA_ADAUGARII_LIMBI_NOI_SI_MODIFICARE_TRADUCERI_EXISTENTE:
                    return false;
            case  SUPORT_TRADUCERI_FACTURA_IN_ALTE_LIMBI:
                    return false;
             case DECIZIE_INSERIERE:
                return false;
            case PRECIZIE_VARIABILA:
                    return false;
            case DATE_ADITIONALE:
                    return false;
            case EMITERE_IN_ALB:
                    return false;
            case IMAGINE_STAMPILA:
                    return false;
            case GRAFICE:
                    return false;
            case EMAIL:
                    return false;
            case RETEA:
                    return false;
            case CASE_MARCAT:
                    return false;
            default:
                return true;
        }
    }
   
    /**
     * With only a `default` branch, this table returns true for every feature, so an edition of 3
     * blocks everything.
     */
    public static boolean isBlockedInVersion3(Facilitate facilitate) {
        switch (facilitate) {
            
            default:
                return true;
        }
    }
   
    /**
     * Only `GESTIUNE_DEPOZIT` is allowed in this edition, and every other feature is blocked.
     */
    private static boolean isBlockedInVersion4(Facilitate facilitate) {
        switch (facilitate) {
            case GESTIUNE_DEPOZIT:
                return false;
            default:
                return true;
        }
    }
    private static boolean isBlockedInVersion5(Facilitate facilitate) {
        //Sunt permise absolut toate facilitatile
        switch (facilitate) {
            
            default:
                return true;
        }
    }
    
    
    
}
