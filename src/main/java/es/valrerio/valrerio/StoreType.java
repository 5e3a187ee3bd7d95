/*
 * Two store kinds, GOOGLEPLAY and AMAZON, as plain constants.
 */
package es.valrerio.valrerio;

enum StoreType {

    GOOGLEPLAY, AMAZON
}
