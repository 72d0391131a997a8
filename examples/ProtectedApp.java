/*
 * An application that protects itself with the library: it reads its licence from the file
 * given on its command line with its decrypt key, checks it with a licence host whose listener
 * prints each event it hears, and prints the outcome.
 *
 *   javac -cp target/classes -d target/examples examples/ProtectedApp.java
 *   java -cp target/classes:target/examples ProtectedApp app.lic
 */
import com.jp.protection.pub.License;
import com.jp.protection.pub.LicenseAdapter;
import com.jp.protection.pub.LicenseReader;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.pro.LicenseHostPro;

public class ProtectedApp {

	/** The key that opens the application's licence files. */
	static final byte[] DECRYPT_KEY = "protected-app-licence-key".getBytes();

	public static void main(String[] args) {
		ProductInfo productInfo = new ProductInfo();
		productInfo.setID("protected-app");
		productInfo.setShortName("Protected App");
		productInfo.setMajorVersion(1);

		// The first command-line argument names the licence file.
		LicenseReader reader = new LicenseReader(args[0], DECRYPT_KEY);
		// The verbose adapter prints every event of the reader and of the host, so the output
		// traces each step of the check.
		LicenseHostPro host = new LicenseHostPro(reader, new LicenseAdapter(true));
		// Forced, so the check runs even when the host already holds a checked licence.
		host.checkLicense(productInfo.getID(), productInfo.getMajorVersion(), productInfo.getMinorVersion(), true);

		// false returns only what the check kept. This is null when the reader gave no licence; a
		// licence of another product comes back with state 1.
		License license = host.getLicense(false);
		System.out.println("Outcome: " + (license == null ? "no usable licence"
				: "licence " + license.getLicenseNumber() + " in state " + license.getLicenseState()));
		host.release();
	}
}
