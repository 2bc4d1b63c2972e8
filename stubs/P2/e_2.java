package P2;

/** Stands in for the consent SDK's FormError; the stand-in never has one. */
public class e_2 {
}
