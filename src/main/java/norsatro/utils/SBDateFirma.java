/*
 * Read access to a company's registration and fiscal data, plus one settable provider field.
 * SBUtils.fetchClientByCif returns instances of this type.
 */
package norsatro.utils;

public interface SBDateFirma {

	public void setProvider(String provider);
	public String getProvider();
	
	public String getCif();
	public String getDenumire();
	public String getAdresa();
	public String getJudet();
	public String getLocalitate();
	public String getNrRegCom();
	
	public char getPlatitorTva();
	public String getTelefon() ;
	public String getCodPostal();
	public String getStareSocietate();
	public String getDataImpozitPeProfit();
	
	public String getDataImpozitVenituriMicro();
	public String getCifraAfaceriNeta() ;
	public int getNrAngajati();
	public String getTipActivitate();
}
