/*
 * Single-method callback: implementers put a unit of work in doWork.
 */
package dd.wallchange.photopicker.myinterface;

public interface IHandler {
    void doWork();
}
