; Ticker: the quotes of the price dispatcher stand-in scroll across the window.
; Start: java --limit-modules java.se -cp target/classes net.Valnovan.Viewer.Ticker sls/ticker.sls
[Slingshot]
URL = http://127.0.0.1:8000/PRICES
QuoteList = BHP,CBA,RIO,WBC
Fields = Line1 Line2
[Line1]
DataSource = %n, ,6
[Line2]
DataSource = 22, / ,25
