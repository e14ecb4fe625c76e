package info.brasanor.slidingmenu.model;

/**
 * One denomination of an operator and its cart line. Price must be a number.
 */
public class OperatorDenomiData {
    public String OpName;
    public String Price;
    public String Imageurl;
    public int CartQuantity;
    public float CartAmount;

    public OperatorDenomiData(String OpName, String Price, String Imageurl) {
        this.OpName = OpName;
        this.Price = Price;
        this.Imageurl = Imageurl;
        CartAmount = CartQuantity * Float.parseFloat(Price);
    }
}
