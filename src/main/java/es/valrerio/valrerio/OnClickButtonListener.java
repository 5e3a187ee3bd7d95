/*
 * Callback that receives the integer position of a clicked button.
 */
package es.valrerio.valrerio;

interface OnClickButtonListener {
    void onClickButton(int position);
}
