/*
 * Pairs an int code with a label; toString returns only the label, so the code never appears in
 * text.
 */
package unnamed;

public class CodedLabel {

	private int code;
	private String label;

	public CodedLabel(int code, String label) {
		super();
		this.code = code;
		this.label = label;
	}

	public String getLabel() {
		return this.label;
	}

	@Override
	public String toString() {
		return this.label;
	}
}
