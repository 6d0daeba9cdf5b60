/*
 * Empty interface with no members, implemented by DateUtil and VcardSubmitter.
 */
package sg.edu.nus.nuscard.security;

public interface Marker {
}
