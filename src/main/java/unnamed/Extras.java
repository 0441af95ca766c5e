package unnamed;

/**
 * Extra values passed with a ContactInfo2 summary or a ResultListener result.
 */
public class Extras {
}
