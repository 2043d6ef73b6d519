package unnamed;

/**
 * A product found by one of its codes: its id, the code that matched and its central id.
 */
public class ProductMatch {

    private Integer id;

    private String code;

    private Integer centralId;

    public Integer getId() {
        return this.id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Integer getCentralId() {
        return this.centralId;
    }

    public void setCentralId(Integer centralId) {
        this.centralId = centralId;
    }
}
