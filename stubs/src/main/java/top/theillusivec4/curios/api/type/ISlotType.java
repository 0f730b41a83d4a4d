// Stand-in for the Curios API's ISlotType.
package top.theillusivec4.curios.api.type;

public interface ISlotType {
    String getIdentifier();
    int getOrder();
}
