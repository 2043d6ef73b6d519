package unnamed;

/**
 * Jeden wiersz dokumentu płatności kartą do wydruku.
 */
public class PrintLine {
}
