/*
 * Declares an empty package-private class with no members.
 */
package br.com.jalrolia.stx2436.bluetooth.loaddata;

class Placeholder {
}
