/**
 * Fixed table of the game's Indonesian user-facing text: the title, main-menu entries, button
 * labels, and the messages about requesting an activation code by SMS and entering it. getString
 * returns the entry at the given index, so callers depend on this exact order; inserting anywhere
 * but the end shifts later indices, and an index outside 0 to 17 throws
 * ArrayIndexOutOfBoundsException.
 */
public final class StringTable
{
  private static final String[] strings = {
    "Merdeka atau Mati", 
    "Dapatkan Kode", 
    "Masukkan Kode", 
    "Games Lainnya", 
    "Bantuan", 
    "Tentang", 
    "Keluar", 
    "Butuh koneksi GPRS untuk akses WAP", 
    "OK", 
    "Batal", 
    "Kode salah. Silahkan Dapatkan Kode terlebih dahulu untuk mendapatkan kode aktifasi yang benar.", 
    "Gagal kirim SMS. Periksa sinyal ponsel anda dan pastikan sebelumnya bahwa ponsel anda saat ini menggunakan kartu Indosat (Mentari, Matrix, IM3, atau lainnya) dan berisi pulsa minimum sekitar Rp 11.000,- atau lebih.", 
    "SMS berhasil terkirim. Kode akan segera anda terima melalui SMS jika saat ini ponsel anda menggunakan kartu Indosat (Mentari, Matrix, IM3, atau lainnya) dan saat transaksi memiliki pulsa minimum sekitar Rp 11.000,- atau lebih.", 
    "Anda harus memasukkan sebuah kode aktifasi yang benar untuk dapat memainkan game ini sepenuhnya dan selamanya. Gunakan menu 'Dapatkan Kode' untuk mendapatkan kode tersebut secara otomatis melalui SMS. Supaya kode berhasil anda dapatkan, pastikan sebelumnya bahwa ponsel anda saat ini menggunakan kartu Indosat (Mentari, Matrix, IM3, atau lainnya) dan berisi pulsa minimum sekitar Rp 11.000,- atau lebih.", 
    "Ya", 
    "Tidak", 
    "SMS permintaan kode akan dikirim. Harga kode Rp 10.000,- (belum termasuk PPN 10%) akan dipotong langsung dari pulsa anda. Layanan ini hanya berlaku untuk kartu Indosat. Apakah ponsel anda saat ini menggunakan kartu Indosat (Mentari, Matrix, IM3, atau lainnya) dan berisi pulsa minimum sekitar Rp 11.000,- atau lebih?", 
    "Pilih" };
  
  public static String getString(int i)
  {
    return strings[i];
  }
}
