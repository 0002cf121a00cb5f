/*
 * Shows a fixed Turkish help page in a zoomable WebView and reports the screen's start and stop to
 * the analytics library. The page text is one inline HTML string, so changing the help content
 * means editing this code rather than a resource.
 */
package biz.bravirel.hazir.fragments;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import biz.bravirel.hazir.R;

public final class HelpFragment extends Fragment {

	/**
	 * Factory with no arguments; the fragment reads no Bundle, so nothing has to be passed in.
	 */
	public static HelpFragment newInstance() {
		return new HelpFragment();
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.yardim, container, false);

		// webView2 must exist in the yardim layout; if it is missing, wv is null and the next call
		// throws.
		final WebView wv = (WebView) view.findViewById(R.id.webView2);
		// Built-in zoom lets users enlarge the 12px body text set in the page's style block.
		wv.getSettings().setBuiltInZoomControls(true);
		// With a null base URL, relative links resolve against about:blank, so the page's single
		// link is absolute. The text/html type with utf-8 is given both here and in the meta tag
		// so the Turkish letters decode correctly.
		wv.loadDataWithBaseURL(
				null,
				"<html><head><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\"><style type=\"text/css\"> body {font: 12px/1.5em Roboto-Regular; font-style: italic;} </style></head><body>" +
						"<h3>Cep İlaç Programı</h3>" +
						"<p style=\"color: #000000;\">Cepilac uygulamasını kullandığınız için teşekkür ederiz. Uygulama ile ilgili tüm dilek ve şikayetleriniz <a href=\"http://medguide.example\">http://medguide.example</a> web adresinden ya da info@medguide.example adresinden iletebilirsiniz.<br/><br/>Uygulama bölümlerinin kısa açıklamalarını aşağıda bulabilirsiniz.<br/>" +
						"ARA: İlacın ismini yazarak arama yapabilirsiniz. Otomatik tamamlama özelliği kullanılmaktadır, arama butonu yoktur. Bu nedenle klavye giriş ayarları varsayılan olmalıdır.<br/>" +
						"ENDIKASYON: Endikasyon (Rahatsızlık) yazarak ilaç arayabilirsiniz. Gelen ekranda ilaç adını seçip detay görebilirsiniz. Endikasyondaki kelimenin tamamını yazmanız gerekmez. Türkçe olarak arama yapınız. Örn: 'mide ağrısı' <br/>" +
						"ETKEN: Etken Madde (Latince içerik) yazarak ilaç arayabilirsiniz. Gelen ekranda ilaç adını seçip detay görebilirsiniz. Otomatik tamamlama özelliği kullanılmaktadır. Örn: 'sukral' yazığınızda 'sukralfat' olarak sonuçlar gelecektir.<br/>" +
						"BARKOD: Elinizde bulunan ilacın barkodunu okutarak ilaç prospektüsünü görebilirsiniz. Sadece 2D barkodlar okuyabilmektedir. QR code barkod ile arama yapılamaz. Barkodu çok yakın tutmayınız. Netleştirmesini bekleyiniz. Okumada sorun var ise kurulan barkod programını güncelleyiniz yada silip tekrar kurunuz.<br/>" +
						"PROSPEKTUS: İlacın barkod, fiyat, etken madde, firma bilgileri gösterilir. Etken madde üzerine tıklayarak o etken maddedeki ilaçları listeleyebilir ve detaylarına gidebilirsiniz. <br/> Aynı ekranda ilacın hangi firmaya ait olduğunu görebilir ve firma üzerine tıklayarak o firmaya ait ilaçları listeleyebilir buradan detaylarına gidebilirsiniz. Ekranda ilaca ait diğer prospektüs bilgilerini de bulabilirsiniz. Son olarak ilaca eşdeğer (muadil) olan ilaçların listesini başlığı genişleterek (başlığa tıklayarak) aynı ekranda görebilirsiniz. İlaca tıklayıp detaylarını da görebilirsiniz. <br/>" +
						"AYARLAR: Sık aranan ilaçlar listesini görme, hatırlatma bildirimlerini aktif etme, acil arama kişisi belirleme gibi özellikleri ekleyip güncelleyebileceğiniz bir ekrandır. <br/>" +
						"FAVORILER: Prospektüs bilgisini görüntülediğiniz ilaçları sağ üst köşede bulunan yıldız işaretine tıklayarak bu listeye eklenmesini sağlayabilirsiniz. Uygulamayı Google Play üzerinden güncellerken bu listeyi not ederek tekrar oluşturmalısınız! <br/>" +
						"RECETELER: Kendi reçetenizi bu ekrandan ekleyerek oluşturabilirsiniz. Reçetenizde bulunmasını istediğiniz ilaçları da sırasıyla eklemelisiniz. Her ilaç için ayrı hatırlatmalar kurabilirsiniz. Hatırlatma kurduğunuzda sadece telefonunuza bildirim gelecektir. Bu bildirime tıklayarak uygulamaya gidebilir yada onu silebilirsiniz. İlaca ait sayfaya girerek Hangi saatlerde hatırlatma yapılacağını görebilirsiniz. Ayrıca o saatin üzerine tıklayarak ilacın alınıp alınmadığını bilgisini girebilirsiniz. <br/>" +
						"İlaç ekleme bölümünde bulunan <b>Acil Uyarı Sistemi</b> o ilaca ait hatırlatma süresinden sonraki belirlenen zaman diliminde ilacın alındığı bilgisi girilmediği takdirde yine ayarlar bölümünde sizin belirlediğiniz kişiyi otomatik arayacaktır. <b>Dikkat:</b> yapılacak olan arama sizin geçerli tarifeniz üzerinden ücretlendirilmiş olacaktır. Eğer aranan kişi ile ücretsiz bir tarifeniz var ise herhangi bir ücret ödememiş olacaksınız. Sizin isteğiniz olmadan herhangi bir arama kesinlikle yapılmaz. Ayrıca Cepilac tamamen ücretsizdir ve bir ücretlendirme yapmamaktadır. <br/>" +
						"Acil uyarı özelliğinin eklenmesindeki en önemli sebep ilacını almayı unutan yakınımızdan otomatik olarak haberdar olmamızdır. Sevdiklerimizin ilacını almasını unutmasını istemeyiz. <br/>" +
						"Ayarlar bölümünden kişi belirlemediğimiz durumda ya da ilaç ekranında acil uyarı seçmediğimiz takdirde herhangi bir <b>arama kesinlike olmayacaktır.</b><br/><br/> " +
						"Uygulama içerisinde bulunan tüm veriler bilgi amaçlıdır. Doktorunuza danışmadan buradaki bilgileri dikkate alarak ilaç kullanmayınız. Aksi halde tüm sorumluluk kişiye aittir.<br/><br/>" +
						"Uygulamada 12000 (on iki bin) üzerinde ilaç bilgisi bulunmaktadır. Piyasada bu sayıdan daha fazla ilaç bulunmaktadır. Bilgilerin belirli aralıkla güncellenmesi planlanmıştır.<br/><br/>" +
						"Uygulama kesinlikle internet bağlantısı <b>gerektirmemektedir.</b> Bu nedenle bu kadar çok ilacın verisi mobil cihazda tutulmaktadır ve uygulamanın kapladığı alanda artmaktadır. Ancak günümüzde mobil uygulamaların kapladıkları alanlarla karşılaştırıldığında çok yer kaplamadığını göreceksiniz.<br/><br/>" +
						"Sizlere sağlıklı güzel günler dileriz... :)<br/>Cepilac 2015 by Acme Apps<br/><br/><br/><br/></p></body></html>",
				"text/html", "utf-8", null);
		return view;
	}

	@Override
	public void onStart() {
		// Reports the screen to the analytics library each time the fragment starts; the call
		// comes before super.onStart. It is paired with onActivityStop in onStop.
		com.obsalio.mobile.ObsalioEvent.onActivityStart(getActivity());
		super.onStart();
	}

	@Override
	public void onStop() {
		// Closes the pairing begun in onStart, so each start report gets a matching stop report.
		com.obsalio.mobile.ObsalioEvent.onActivityStop(getActivity());
		super.onStop();
	}

	@Override
	public void onResume() {
		// Resume and pause only delegate to the superclass and add no behaviour.
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
