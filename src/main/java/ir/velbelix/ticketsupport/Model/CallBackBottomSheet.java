/*
 * Two callbacks, one for reporting a chosen text and one for a chosen position.
 */
package ir.velbelix.ticketsupport.Model;

public interface CallBackBottomSheet
{
    void textCallBack(String text);

    void positionCallBack(int position);
}
