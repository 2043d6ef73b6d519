package pl.com.galnolix.businfo;

/** Interfejs znacznikowy, nie posiada żadnych metod
 */
public interface BusinessInfoMarker {

}
