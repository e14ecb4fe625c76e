/*
 * One recent top-up row. All four values are kept as text exactly as they were passed in, with no
 * parsing or checks.
 */
package info.brasanor.slidingmenu.model;

/**
 * One recent top-up row.
 */
public class Topup_Modal {
    public String creted;
    public String mobile;
    public String amount;
    public String status;

    public Topup_Modal(String creted, String mobile, String amount, String status) {
        this.creted = creted;
        this.mobile = mobile;
        this.amount = amount;
        this.status = status;
    }
}
