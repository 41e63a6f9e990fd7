/*
 * Declares an empty package-private class with no fields or methods.
 */
package net.Valnovan.Viewer;

class COMClassObject {
}
